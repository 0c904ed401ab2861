/*
 * Holds integer identifiers for string resources, so code can name a string by a field instead of
 * a raw number. Each field is a fixed constant with no state or call order to respect.
 */
package com.wellara.inke_log_uploader;

public final class R$string {
    /**
     * Each value is a compile-time constant, so Java copies it into every class that reads it.
     * Changing a value here does not update already-compiled callers until they are rebuilt.
     */
    public static final int abc_action_bar_home_description = 0x7f11011f;
    public static final int abc_action_bar_up_description = 0x7f110120;
    public static final int abc_action_menu_overflow_description = 0x7f110121;
    public static final int abc_action_mode_done = 0x7f110122;
    public static final int abc_activity_chooser_view_see_all = 0x7f110123;
    public static final int abc_activitychooserview_choose_application = 0x7f110124;
    public static final int abc_capital_off = 0x7f110125;
    public static final int abc_capital_on = 0x7f110126;
    public static final int abc_search_hint = 0x7f110131;
    public static final int abc_searchview_description_clear = 0x7f110132;
    public static final int abc_searchview_description_query = 0x7f110133;
    public static final int abc_searchview_description_search = 0x7f110134;
    public static final int abc_searchview_description_submit = 0x7f110135;
    public static final int abc_searchview_description_voice = 0x7f110136;
    public static final int abc_shareactionprovider_share_with = 0x7f110137;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110138;
    public static final int abc_toolbar_collapse_description = 0x7f110139;
    public static final int app_name = 0x7f110161;
    public static final int search_menu_title = 0x7f110205;
    public static final int status_bar_notification_info_overflow = 0x7f110207;

    /**
     * The class has no instance state and all its fields are static, so an instance adds nothing.
     */
    public R$string() {
    }
}
