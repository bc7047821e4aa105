package cn.briletia.gumpert.common.web;

/**
 * Interface that should be implemented by Fragments which want to handle Activity's onBackPressed
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
