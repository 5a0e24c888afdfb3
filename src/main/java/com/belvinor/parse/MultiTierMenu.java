package com.belvinor.parse;

/*
 Marker interface for menu entries such as SubMenu.
 */

public interface MultiTierMenu {

}
