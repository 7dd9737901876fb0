package com.pelvedor.swiftryde.models

/** A drawer entry (WhereToActivity): title, icon, wallet text and whether the wallet is shown. */
class SideMenuModel(var title: String, var drawableRes: Int, var wallet: String?, var selected: Boolean)
