package cn.net.telridor.martin.ui.goods.holder

import android.view.View
import cn.briletia.gumpert.advertisment.model.bean.SatelLinkDataWrapper
import cn.net.telridor.martin.model.beans.AdAndArticle
import cn.net.telridor.martin.ui.BaseRecyclerViewHolder

/**
 * Shared holder type binding SatelLinkDataWrapper<AdAndArticle> items, so ad holders and subclass
 * goods holders fit one showcase adapter.
 */
abstract class BaseShowCaseViewHolder(itemView: View) : BaseRecyclerViewHolder<SatelLinkDataWrapper<AdAndArticle>>(itemView)
