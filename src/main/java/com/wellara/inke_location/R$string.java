/*
 * Declares constant integer identifiers for string resources, which Android code passes to
 * resource lookups such as getString to get the matching text; the class holds only static fields
 * and no behaviour.
 */
package com.wellara.inke_location;

/**
 * Every field is static final int with a constant value, so Java inlines each one at every place
 * it is used, and a changed value only takes effect after that code is recompiled.
 */
public final class R$string {
  /**
   * The abc_ identifiers rise by exactly one from 0x7f11011f to 0x7f110139, twenty-seven entries;
   * each must stay unique, or two names would resolve to the same text.
   */
  public static final int abc_action_bar_home_description = 0x7f11011f;
  
  public static final int abc_action_bar_up_description = 0x7f110120;
  
  public static final int abc_action_menu_overflow_description = 0x7f110121;
  
  public static final int abc_action_mode_done = 0x7f110122;
  
  public static final int abc_activity_chooser_view_see_all = 0x7f110123;
  
  public static final int abc_activitychooserview_choose_application = 0x7f110124;
  
  public static final int abc_capital_off = 0x7f110125;
  
  public static final int abc_capital_on = 0x7f110126;
  
  public static final int abc_menu_alt_shortcut_label = 0x7f110127;
  
  public static final int abc_menu_ctrl_shortcut_label = 0x7f110128;
  
  public static final int abc_menu_delete_shortcut_label = 0x7f110129;
  
  public static final int abc_menu_enter_shortcut_label = 0x7f11012a;
  
  public static final int abc_menu_function_shortcut_label = 0x7f11012b;
  
  public static final int abc_menu_meta_shortcut_label = 0x7f11012c;
  
  public static final int abc_menu_shift_shortcut_label = 0x7f11012d;
  
  public static final int abc_menu_space_shortcut_label = 0x7f11012e;
  
  public static final int abc_menu_sym_shortcut_label = 0x7f11012f;
  
  public static final int abc_prepend_shortcut_label = 0x7f110130;
  
  public static final int abc_search_hint = 0x7f110131;
  
  public static final int abc_searchview_description_clear = 0x7f110132;
  
  public static final int abc_searchview_description_query = 0x7f110133;
  
  public static final int abc_searchview_description_search = 0x7f110134;
  
  public static final int abc_searchview_description_submit = 0x7f110135;
  
  public static final int abc_searchview_description_voice = 0x7f110136;
  
  public static final int abc_shareactionprovider_share_with = 0x7f110137;
  
  public static final int abc_shareactionprovider_share_with_application = 0x7f110138;
  
  public static final int abc_toolbar_collapse_description = 0x7f110139;
  
  /**
   * This value does not follow 0x7f110139, so the identifiers are unique but not contiguous and
   * should only be compared for equality.
   */
  public static final int app_name = 0x7f110161;
  
  public static final int search_menu_title = 0x7f110205;
  
  /**
   * This value is two above search_menu_title, so no identifier can be reached by adding a fixed
   * offset to another.
   */
  public static final int status_bar_notification_info_overflow = 0x7f110207;
}
