/*
 * Holds SatelLinkAd items as a mutable ArrayList under its own type name.
 */
package cn.briletia.gumpert.advertisment.model.bean

class SatelLinkAdGroup : ArrayList<SatelLinkAd>()
