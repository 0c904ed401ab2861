/*
 * Maps each verification-UI theme to Android resource IDs. Each constant overrides every abstract
 * getter, so callers pick backgrounds, text colours and drawables by theme without branching. Most
 * getters return colour IDs, while codeInputBgRes and btnBgRes return drawable IDs.
 */
package com.wellara.ikrisk.whitewashing.config

import com.wellara.ikrisk.R

/**
 * UI主题
 */
enum class UiTheme {

    /**
     * This is the default theme; IKSmsWhitewashServiceExtension uses it unless setDefaultUiTheme
     * runs before the service is created.
     */
    LIGHT {
        override fun bgColorRes() = R.color.verify_color_white

        override fun titleColorRes() = R.color.verify_color_black

        override fun codeInputBgRes() = R.drawable.verify_bg_phone_code_input_light

        // DARK uses this same colour, so changing it here leaves the dark theme unchanged.
        override fun codeInputTextRes() = R.color.verify_color_8E91AE

        override fun tipTextColorRes() = R.color.verify_color_363c62

        override fun phoneTextColorRes() = R.color.verify_color_363c62

        override fun btnBgRes() = R.drawable.verify_selector_bg_button_light

        override fun btnTextColorRes() = R.color.verify_selector_btn_text_light
    },

    /**
     * As in LIGHT, tip text and phone number share one colour here.
     */
    DARK {
        override fun bgColorRes() = R.color.verify_color_FF22262C

        override fun titleColorRes() = R.color.verify_color_white

        override fun codeInputBgRes() = R.drawable.verify_bg_phone_code_input_dark

        override fun codeInputTextRes() = R.color.verify_color_8E91AE

        override fun tipTextColorRes() = R.color.verify_color_D9FFFFFF

        override fun phoneTextColorRes() = R.color.verify_color_D9FFFFFF

        override fun btnBgRes() = R.drawable.verify_selector_bg_button_dark

        override fun btnTextColorRes() = R.color.verify_selector_btn_text_dark
    };

    /** 背景颜色 */
    abstract fun bgColorRes(): Int

    /** 标题颜色 */
    abstract fun titleColorRes(): Int

    /** 验证码输入框背景 */
    abstract fun codeInputBgRes(): Int

    /** 验证码 text 颜色 */
    abstract fun codeInputTextRes(): Int

    /** 提示内容的颜色 */
    abstract fun tipTextColorRes(): Int

    /** 手机号码颜色 */
    abstract fun phoneTextColorRes(): Int

    /**
     * Returns a drawable resource ID, not a colour, and the view must apply it as a background.
     */
    abstract fun btnBgRes(): Int

    /**
     * Returns a colour resource ID for the button label; each theme points to its own resource.
     */
    abstract fun btnTextColorRes(): Int
}
