package com.velnenor.trackid_common;

/**
 * Class containing references to all application resources.
 */
public final class R {

    /**
     * Class containing references to all styleable resources.
     */
    public static final class styleable {
        /**
         * AnimatableCircle
         */
        public static final int[] AnimatableCircle = {
                R.attr.radius, R.attr.color, R.attr.stroke_width
        };
        /**
         * AnimatableCircle_color This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#color} attribute's value can be found in the {@link #AnimatableCircle} array.
         */
        public static final int AnimatableCircle_color = 1;
        /**
         * AnimatableCircle_radius This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#radius} attribute's value can be found in the {@link #AnimatableCircle} array.
         */
        public static final int AnimatableCircle_radius = 0;
        /**
         * AnimatableCircle_stroke_width This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#stroke_width} attribute's value can be found in the {@link #AnimatableCircle} array.
         */
        public static final int AnimatableCircle_stroke_width = 2;

        /**
         * Attributes that can be used with a GridLayout.
         * <p>
         * Includes the following attributes: <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #GridLayout_orientation com.velnenor.trackid_common:orientation}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_rowCount com.velnenor.trackid_common:rowCount}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_columnCount com.velnenor.trackid_common:columnCount}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_useDefaultMargins com.velnenor.trackid_common:useDefaultMargins}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_alignmentMode com.velnenor.trackid_common:alignmentMode}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_rowOrderPreserved com.velnenor.trackid_common:rowOrderPreserved}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_columnOrderPreserved com.velnenor.trackid_common:columnOrderPreserved}</code></td><td></td></tr>
         * </table>
         *
         * @see #GridLayout_alignmentMode
         * @see #GridLayout_columnCount
         * @see #GridLayout_columnOrderPreserved
         * @see #GridLayout_orientation
         * @see #GridLayout_rowCount
         * @see #GridLayout_rowOrderPreserved
         * @see #GridLayout_useDefaultMargins
         */
        public static final int[] GridLayout = {
                R.attr.orientation, R.attr.rowCount, R.attr.columnCount, R.attr.useDefaultMargins,
                R.attr.alignmentMode, R.attr.rowOrderPreserved, R.attr.columnOrderPreserved
        };
        /**
         * GridLayout_alignmentMode This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#alignmentMode} attribute's value can be found in the {@link #GridLayout} array.
         *
         * @attr name com.velnenor.trackid_common:alignmentMode
         */
        public static final int GridLayout_alignmentMode = 4;
        /**
         * GridLayout_columnCount This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#columnCount} attribute's value can be found in the {@link #GridLayout} array.
         *
         * @attr name com.velnenor.trackid_common:columnCount
         */
        public static final int GridLayout_columnCount = 2;
        /**
         * GridLayout_columnOrderPreserved This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#columnOrderPreserved} attribute's value can be found in the {@link #GridLayout} array.
         *
         * @attr name com.velnenor.trackid_common:columnOrderPreserved
         */
        public static final int GridLayout_columnOrderPreserved = 6;
        /**
         * GridLayout_orientation This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#orientation} attribute's value can be found in the {@link #GridLayout} array.
         *
         * @attr name com.velnenor.trackid_common:orientation
         */
        public static final int GridLayout_orientation = 0;
        /**
         * GridLayout_rowCount This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#rowCount} attribute's value can be found in the {@link #GridLayout} array.
         *
         * @attr name com.velnenor.trackid_common:rowCount
         */
        public static final int GridLayout_rowCount = 1;
        /**
         * GridLayout_rowOrderPreserved This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#rowOrderPreserved} attribute's value can be found in the {@link #GridLayout} array.
         *
         * @attr name com.velnenor.trackid_common:rowOrderPreserved
         */
        public static final int GridLayout_rowOrderPreserved = 5;
        /**
         * GridLayout_useDefaultMargins This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#useDefaultMargins} attribute's value can be found in the {@link #GridLayout} array.
         *
         * @attr name com.velnenor.trackid_common:useDefaultMargins
         */
        public static final int GridLayout_useDefaultMargins = 3;

        /**
         * Attributes that can be used with a GridLayout_Layout.
         * <p>
         * Includes the following attributes: <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #GridLayout_Layout_android_layout_width android:layout_width}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_android_layout_height android:layout_height}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_android_layout_margin android:layout_margin}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_android_layout_marginLeft android:layout_marginLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_android_layout_marginTop android:layout_marginTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_android_layout_marginRight android:layout_marginRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_android_layout_marginBottom android:layout_marginBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_layout_row com.velnenor.trackid_common:layout_row}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_layout_rowSpan com.velnenor.trackid_common:layout_rowSpan}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_layout_column com.velnenor.trackid_common:layout_column}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_layout_columnSpan com.velnenor.trackid_common:layout_columnSpan}</code></td><td></td></tr>
         * <tr><td><code>{@link #GridLayout_Layout_layout_gravity com.velnenor.trackid_common:layout_gravity}</code></td><td></td></tr>
         * </table>
         *
         * @see #GridLayout_Layout_android_layout_height
         * @see #GridLayout_Layout_android_layout_margin
         * @see #GridLayout_Layout_android_layout_marginBottom
         * @see #GridLayout_Layout_android_layout_marginLeft
         * @see #GridLayout_Layout_android_layout_marginRight
         * @see #GridLayout_Layout_android_layout_marginTop
         * @see #GridLayout_Layout_android_layout_width
         * @see #GridLayout_Layout_layout_column
         * @see #GridLayout_Layout_layout_columnSpan
         * @see #GridLayout_Layout_layout_gravity
         * @see #GridLayout_Layout_layout_row
         * @see #GridLayout_Layout_layout_rowSpan
         */
        public static final int[] GridLayout_Layout = {
                android.R.attr.layout_width, android.R.attr.layout_height,
                android.R.attr.layout_margin, android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginTop, android.R.attr.layout_marginRight,
                android.R.attr.layout_marginBottom, R.attr.layout_row, R.attr.layout_rowSpan,
                R.attr.layout_column, R.attr.layout_columnSpan, R.attr.layout_gravity
        };
        /**
         * GridLayout_Layout_android_layout_height This symbol is the offset where the {@link android.R.attr#layout_height} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name android:layout_height
         */
        public static final int GridLayout_Layout_android_layout_height = 1;
        /**
         * GridLayout_Layout_android_layout_margin This symbol is the offset where the {@link android.R.attr#layout_margin} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name android:layout_margin
         */
        public static final int GridLayout_Layout_android_layout_margin = 2;
        /**
         * GridLayout_Layout_android_layout_marginBottom This symbol is the offset where the {@link android.R.attr#layout_marginBottom} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name android:layout_marginBottom
         */
        public static final int GridLayout_Layout_android_layout_marginBottom = 6;
        /**
         * GridLayout_Layout_android_layout_marginLeft This symbol is the offset where the {@link android.R.attr#layout_marginLeft} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name android:layout_marginLeft
         */
        public static final int GridLayout_Layout_android_layout_marginLeft = 3;
        /**
         * GridLayout_Layout_android_layout_marginRight This symbol is the offset where the {@link android.R.attr#layout_marginRight} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name android:layout_marginRight
         */
        public static final int GridLayout_Layout_android_layout_marginRight = 5;
        /**
         * GridLayout_Layout_android_layout_marginTop This symbol is the offset where the {@link android.R.attr#layout_marginTop} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name android:layout_marginTop
         */
        public static final int GridLayout_Layout_android_layout_marginTop = 4;
        /**
         * GridLayout_Layout_android_layout_width This symbol is the offset where the {@link android.R.attr#layout_width} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name android:layout_width
         */
        public static final int GridLayout_Layout_android_layout_width = 0;
        /**
         * GridLayout_Layout_layout_column This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#layout_column} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name com.velnenor.trackid_common:layout_column
         */
        public static final int GridLayout_Layout_layout_column = 9;
        /**
         * GridLayout_Layout_layout_columnSpan This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#layout_columnSpan} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name com.velnenor.trackid_common:layout_columnSpan
         */
        public static final int GridLayout_Layout_layout_columnSpan = 10;
        /**
         * GridLayout_Layout_layout_gravity This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#layout_gravity} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name com.velnenor.trackid_common:layout_gravity
         */
        public static final int GridLayout_Layout_layout_gravity = 11;
        /**
         * GridLayout_Layout_layout_row This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#layout_row} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name com.velnenor.trackid_common:layout_row
         */
        public static final int GridLayout_Layout_layout_row = 7;
        /**
         * GridLayout_Layout_layout_rowSpan This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#layout_rowSpan} attribute's value can be found in the {@link #GridLayout_Layout} array.
         *
         * @attr name com.velnenor.trackid_common:layout_rowSpan
         */
        public static final int GridLayout_Layout_layout_rowSpan = 8;

        /**
         * Attributes that can be used with a TeleportView.
         * <p>
         * Includes the following attributes: <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #TeleportView_presentationStyle com.velnenor.trackid_common:presentationStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link #TeleportView_viewId com.velnenor.trackid_common:viewId}</code></td><td></td></tr>
         * </table>
         *
         * @see #TeleportView_presentationStyle
         * @see #TeleportView_viewId
         */
        public static final int[] TeleportView = {
                R.attr.presentationStyle, R.attr.viewId
        };
        /**
         * TeleportView_presentationStyle This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#presentationStyle} attribute's value can be found in the {@link #TeleportView} array.
         *
         * @attr name com.velnenor.trackid_common:presentationStyle
         */
        public static final int TeleportView_presentationStyle = 0;
        /**
         * TeleportView_viewId This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#viewId} attribute's value can be found in the {@link #TeleportView} array.
         *
         * @attr name com.velnenor.trackid_common:viewId
         */
        public static final int TeleportView_viewId = 1;
        /**
         * Attributes that can be used with a com_facebook_friend_picker_fragment.
         * <p>
         * Includes the following attributes: <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #com_facebook_friend_picker_fragment_multi_select com.velnenor.trackid_common:multi_select}</code></td><td></td></tr>
         * </table>
         *
         * @see #com_facebook_friend_picker_fragment_multi_select
         */
        public static final int[] com_facebook_friend_picker_fragment = {
                R.attr.multi_select
        };
        /**
         * com_facebook_friend_picker_fragment_multi_select This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#multi_select} attribute's value can be found in the {@link #com_facebook_friend_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:multi_select
         */
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        /**
         * Attributes that can be used with a com_facebook_login_view.
         * <p>
         * Includes the following attributes: <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #com_facebook_login_view_confirm_logout com.velnenor.trackid_common:confirm_logout}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_login_view_fetch_user_info com.velnenor.trackid_common:fetch_user_info}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_login_view_login_text com.velnenor.trackid_common:login_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_login_view_logout_text com.velnenor.trackid_common:logout_text}</code></td><td></td></tr>
         * </table>
         *
         * @see #com_facebook_login_view_confirm_logout
         * @see #com_facebook_login_view_fetch_user_info
         * @see #com_facebook_login_view_login_text
         * @see #com_facebook_login_view_logout_text
         */
        public static final int[] com_facebook_login_view = {
                R.attr.confirm_logout, R.attr.fetch_user_info, R.attr.login_text, R.attr.logout_text
        };
        /**
         * com_facebook_login_view_confirm_logout This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#confirm_logout} attribute's value can be found in the {@link #com_facebook_login_view} array.
         *
         * @attr name com.velnenor.trackid_common:confirm_logout
         */
        public static final int com_facebook_login_view_confirm_logout = 0;

        /**
         * com_facebook_login_view_fetch_user_info This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#fetch_user_info} attribute's value can be found in the {@link #com_facebook_login_view} array.
         *
         * @attr name com.velnenor.trackid_common:fetch_user_info
         */
        public static final int com_facebook_login_view_fetch_user_info = 1;

        /**
         * com_facebook_login_view_login_text This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#login_text} attribute's value can be found in the {@link #com_facebook_login_view} array.
         *
         * @attr name com.velnenor.trackid_common:login_text
         */
        public static final int com_facebook_login_view_login_text = 2;

        /**
         * com_facebook_login_view_logout_text This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#logout_text} attribute's value can be found in the {@link #com_facebook_login_view} array.
         *
         * @attr name com.velnenor.trackid_common:logout_text
         */
        public static final int com_facebook_login_view_logout_text = 3;

        /**
         * Attributes that can be used with a com_facebook_picker_fragment.
         * <p>
         * Includes the following attributes: <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #com_facebook_picker_fragment_show_pictures com.velnenor.trackid_common:show_pictures}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_picker_fragment_extra_fields com.velnenor.trackid_common:extra_fields}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_picker_fragment_show_title_bar com.velnenor.trackid_common:show_title_bar}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_picker_fragment_title_text com.velnenor.trackid_common:title_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_picker_fragment_done_button_text com.velnenor.trackid_common:done_button_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_picker_fragment_title_bar_background com.velnenor.trackid_common:title_bar_background}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_picker_fragment_done_button_background com.velnenor.trackid_common:done_button_background}</code></td><td></td></tr>
         * </table>
         *
         * @see #com_facebook_picker_fragment_done_button_background
         * @see #com_facebook_picker_fragment_done_button_text
         * @see #com_facebook_picker_fragment_extra_fields
         * @see #com_facebook_picker_fragment_show_pictures
         * @see #com_facebook_picker_fragment_show_title_bar
         * @see #com_facebook_picker_fragment_title_bar_background
         * @see #com_facebook_picker_fragment_title_text
         */
        public static final int[] com_facebook_picker_fragment = {
                R.attr.show_pictures, R.attr.extra_fields, R.attr.show_title_bar, R.attr.title_text,
                R.attr.done_button_text, R.attr.title_bar_background,
                R.attr.done_button_background
        };
        /**
         * com_facebook_picker_fragment_done_button_background This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#done_button_background} attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:done_button_background
         */
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        /**
         * com_facebook_picker_fragment_done_button_text This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#done_button_text} attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:done_button_text
         */
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        /**
         * com_facebook_picker_fragment_extra_fields This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#extra_fields} attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:extra_fields
         */
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        /**
         * com_facebook_picker_fragment_show_pictures This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#show_pictures} attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:show_pictures
         */
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        /**
         * com_facebook_picker_fragment_show_title_bar This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#show_title_bar} attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:show_title_bar
         */
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        /**
         * com_facebook_picker_fragment_title_bar_background This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#title_bar_background} attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:title_bar_background
         */
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        /**
         * com_facebook_picker_fragment_title_text This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#title_text} attribute's value can be found in the {@link #com_facebook_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:title_text
         */
        public static final int com_facebook_picker_fragment_title_text = 3;
        /**
         * Attributes that can be used with a com_facebook_place_picker_fragment.
         * <p>
         * Includes the following attributes: <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #com_facebook_place_picker_fragment_radius_in_meters com.velnenor.trackid_common:radius_in_meters}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_place_picker_fragment_results_limit com.velnenor.trackid_common:results_limit}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_place_picker_fragment_search_text com.velnenor.trackid_common:search_text}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_place_picker_fragment_show_search_box com.velnenor.trackid_common:show_search_box}</code></td><td></td></tr>
         * </table>
         *
         * @see #com_facebook_place_picker_fragment_radius_in_meters
         * @see #com_facebook_place_picker_fragment_results_limit
         * @see #com_facebook_place_picker_fragment_search_text
         * @see #com_facebook_place_picker_fragment_show_search_box
         */
        public static final int[] com_facebook_place_picker_fragment = {
                R.attr.radius_in_meters, R.attr.results_limit, R.attr.search_text,
                R.attr.show_search_box
        };
        /**
         * com_facebook_place_picker_fragment_radius_in_meters This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#radius_in_meters} attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:radius_in_meters
         */
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        /**
         * com_facebook_place_picker_fragment_results_limit This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#results_limit} attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:results_limit
         */
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        /**
         * com_facebook_place_picker_fragment_search_text This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#search_text} attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:search_text
         */
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        /**
         * com_facebook_place_picker_fragment_show_search_box This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#show_search_box} attribute's value can be found in the {@link #com_facebook_place_picker_fragment} array.
         *
         * @attr name com.velnenor.trackid_common:show_search_box
         */
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        /**
         * Attributes that can be used with a com_facebook_profile_picture_view.
         * <p>
         * Includes the following attributes: <table border="2" width="85%" align="center" cellpadding="5">
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #com_facebook_profile_picture_view_preset_size com.velnenor.trackid_common:preset_size}</code></td><td></td></tr>
         * <tr><td><code>{@link #com_facebook_profile_picture_view_is_cropped com.velnenor.trackid_common:is_cropped}</code></td><td></td></tr>
         * </table>
         *
         * @see #com_facebook_profile_picture_view_is_cropped
         * @see #com_facebook_profile_picture_view_preset_size
         */
        public static final int[] com_facebook_profile_picture_view = {
                R.attr.preset_size, R.attr.is_cropped
        };
        /**
         * com_facebook_profile_picture_view_is_cropped This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#is_cropped} attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
         *
         * @attr name com.velnenor.trackid_common:is_cropped
         */
        public static final int com_facebook_profile_picture_view_is_cropped = 1;

        /**
         * com_facebook_profile_picture_view_preset_size This symbol is the offset where the {@link com.velnenor.trackid_common.R.attr#preset_size} attribute's value can be found in the {@link #com_facebook_profile_picture_view} array.
         *
         * @attr name com.velnenor.trackid_common:preset_size
         */
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    };

    /**
     * Class containing references to all resource xml.
     */
    public static final class xml {
        public static final int preferences = 2131099648;
    };

    /**
     * Class containing references to all style resources.
     */
    public static final class style {
        public static final int AppBaseTheme = 2131427331;
        public static final int AppTheme = 2131427332;
        public static final int TranslucentActionbarDefaultTheme = 2131427335;
        public static final int com_facebook_loginview_default_style = 2131427328;
        public static final int com_facebook_loginview_silver_style = 2131427329;
        public static final int queue_text = 2131427334;
        public static final int queue_title = 2131427333;
        public static final int tooltip_bubble_text = 2131427330;
        public static final int transparentActionbarTab = 2131427336;
    };

    /**
     * Class containing references to all string resources.
     */
    public static final class string {
        public static final int account_not_connected = 2131361985;
        public static final int account_not_connected_title = 2131361984;
        public static final int account_settings_title = 2131361983;
        public static final int actionbar_details = 2131361937;
        public static final int app_id = 2131361845;
        public static final int app_name = 2131361848;
        public static final int biography = 2131361892;
        public static final int cast_and_crew_loading = 2131361917;
        public static final int castncrew = 2131361902;
        public static final int com_facebook_choose_friends = 2131361807;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131361792;
        public static final int com_facebook_internet_permission_error_message = 2131361811;
        public static final int com_facebook_internet_permission_error_title = 2131361810;
        public static final int com_facebook_loading = 2131361809;
        public static final int com_facebook_loginview_cancel_action = 2131361798;
        public static final int com_facebook_loginview_log_in_button = 2131361794;
        public static final int com_facebook_loginview_log_out_action = 2131361797;
        public static final int com_facebook_loginview_log_out_button = 2131361793;
        public static final int com_facebook_loginview_logged_in_as = 2131361795;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131361796;
        public static final int com_facebook_logo_content_description = 2131361799;
        public static final int com_facebook_nearby = 2131361808;
        public static final int com_facebook_picker_done_button_text = 2131361806;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131361804;
        public static final int com_facebook_placepicker_subtitle_format = 2131361803;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131361805;
        public static final int com_facebook_requesterror_password_changed = 2131361814;
        public static final int com_facebook_requesterror_permissions = 2131361816;
        public static final int com_facebook_requesterror_reconnect = 2131361815;
        public static final int com_facebook_requesterror_relogin = 2131361813;
        public static final int com_facebook_requesterror_web_login = 2131361812;
        public static final int com_facebook_tooltip_default = 2131361817;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131361800;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131361801;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131361802;
        public static final int connection_lost = 2131361924;
        public static final int connection_lost_title = 2131361923;
        public static final int contributor_details_aged = 2131361899;
        public static final int contributor_details_born = 2131361897;
        public static final int contributor_details_deceased = 2131361898;
        public static final int customer_id;
        public static final int default_answer_prompt = 2131361834;
        public static final int default_quizgame_answer_correct = 2131361835;
        public static final int default_quizgame_answer_incorrect = 2131361836;
        public static final int default_quizgame_reward_claim = 2131361837;
        public static final int dialog_clear_history = 2131361968;
        public static final int dialog_log_out_text = 2131361989;
        public static final int dialog_remove_history_entry = 2131361969;
        public static final int director_colon = 2131361895;
        public static final int disclaimer_data_charges;
        public static final int disclaimer_google_analytics;
        public static final int disclaimer_privacy_consent;
        public static final int disclaimer_terms = 2131361828;
        public static final int disclaimer_terms_and_privacy_consent;
        public static final int disclaimer_terms_consent;
        public static final int drawer_close = 2131361927;
        public static final int drawer_create_profile = 2131361928;
        public static final int drawer_history = 2131361932;
        public static final int drawer_kadokawa = 2131361846;
        public static final int drawer_now_watching = 2131361982;
        public static final int drawer_open = 2131361926;
        public static final int drawer_profile = 2131361934;
        public static final int drawer_settings = 2131361935;
        public static final int drawer_suggestions = 2131361933;
        public static final int drawer_sync = 2131361929;
        public static final int drawer_tracking = 2131361930;
        public static final int drawer_tvguide = 2131361931;
        public static final int episode_nbr = 2131361909;
        public static final int exit_button = 2131361941;
        public static final int explose_tv_text = 2131361944;
        public static final int filmography = 2131361893;
        public static final int ga_logLevel = 2131361841;
        public static final int ga_sampleFrequency = 2131361840;
        public static final int ga_trackingId = 2131361839;
        public static final int ixdavan_copyright_text = 2131361947;
        public static final int ixdavan_user_agreement = 2131361913;
        public static final int history_date_pattern = 2131361844;
        public static final int history_menu_clear_history = 2131361967;
        public static final int identifying_content = 2131361903;
        public static final int info = 2131361901;
        public static final int kadokawa_animation_portal = 2131361847;
        public static final int label_accept;
        public static final int label_agree = 2131361823;
        public static final int label_decline;
        public static final int label_disagree = 2131361825;
        public static final int label_open_source_label = 2131361820;
        public static final int label_terms_and_conditions;
        public static final int legal_title = 2131361854;
        public static final int main_menu_legal = 2131361850;
        public static final int main_menu_log_out = 2131361851;
        public static final int main_menu_notification = 2131361852;
        public static final int main_menu_setup = 2131361849;
        public static final int main_menu_teleport_notification = 2131361853;
        public static final int match_share_via = 2131361907;
        public static final int microphone_busy = 2131361977;
        public static final int minute = 2131361891;
        public static final int minutes = 2131361890;
        public static final int more_videos = 2131361953;
        public static final int music_unlimited = 2131361955;
        public static final int new_version_available = 2131361942;
        public static final int new_version_available_title = 2131361940;
        public static final int next_on = 2131361952;
        public static final int no = 2131361971;
        public static final int no_contributors = 2131361919;
        public static final int no_history_explanation_when_logged_in = 2131361975;
        public static final int no_history_track = 2131361976;
        public static final int no_match_text = 2131361905;
        public static final int no_match_title = 2131361904;
        public static final int no_network_connection_available = 2131361922;
        public static final int no_network_connection_available_title = 2131361921;
        public static final int no_network_text = 2131361880;
        public static final int no_network_title = 2131361879;
        public static final int no_online_history = 2131361988;
        public static final int noapp_msg = 2131361838;
        public static final int notification_title_default = 2131361833;
        public static final int official_trailer = 2131361949;
        public static final int ok_got_it_button = 2131361945;
        public static final int on_tv_empty = 2131362010;
        public static final int please_update_tracktv_text = 2131361939;
        public static final int pref_key_show_match_notifications = 2131361842;
        public static final int pref_key_show_teleport_notifications = 2131361843;
        public static final int privacy_policy_dialog_text = 2131361991;
        public static final int privacy_policy_dialog_title = 2131361990;
        public static final int profile_badges_all_collected = 2131362005;
        public static final int profile_badges_earned = 2131362003;
        public static final int profile_badges_earned_today = 2131362002;
        public static final int profile_badges_left_title = 2131362004;
        public static final int profile_badges_title = 2131362000;
        public static final int profile_day_night_day = 2131362007;
        public static final int profile_day_night_night = 2131362008;
        public static final int profile_day_night_title = 2131362006;
        public static final int profile_empty_body = 2131361996;
        public static final int profile_empty_gotrack = 2131361997;
        public static final int profile_empty_title = 2131361995;
        public static final int profile_other_badges = 2131362001;
        public static final int profile_top_genres_title = 2131361994;
        public static final int profile_total_tracks = 2131361993;
        public static final int profile_tracked_shows_title = 2131361992;
        public static final int related_videos = 2131361950;
        public static final int right_now = 2131361966;
        public static final int season_nbr = 2131361908;
        public static final int setup_account_facebook_login = 2131361871;
        public static final int setup_account_logged_in_as = 2131361865;
        public static final int setup_account_login_failed_dialog_text = 2131361873;
        public static final int setup_account_login_failed_dialog_title = 2131361874;
        public static final int setup_account_logout = 2131361872;
        public static final int setup_account_logout_confirm_text = 2131361875;
        public static final int setup_account_text = 2131361864;
        public static final int setup_account_title = 2131361863;
        public static final int setup_continue = 2131361866;
        public static final int setup_country_text = 2131361858;
        public static final int setup_country_title = 2131361857;
        public static final int setup_finish = 2131361869;
        public static final int setup_next = 2131361867;
        public static final int setup_prev = 2131361868;
        public static final int setup_provider_text = 2131361862;
        public static final int setup_provider_title = 2131361861;
        public static final int setup_region_text = 2131361915;
        public static final int setup_region_title = 2131361914;
        public static final int setup_skip_login = 2131361870;
        public static final int setup_welcome_text = 2131361856;
        public static final int setup_welcome_title = 2131361855;
        public static final int setup_zipcode_text = 2131361859;
        public static final int setup_zipcode_title = 2131361860;
        public static final int share = 2131361998;
        public static final int show_all = 2131361954;
        public static final int soundtrack = 2131361951;
        public static final int soundtracks_title = 2131361958;
        public static final int splash_loading_text = 2131361819;
        public static final int spotify = 2131361956;
        public static final int starring_colon = 2131361896;
        public static final int synopsis = 2131361894;
        public static final int tab_on_tv_title = 2131361936;
        public static final int tab_tracking_now_title = 2131361925;
        public static final int teleport_button = 2131361981;
        public static final int teleport_content_available = 2131361980;
        public static final int teleport_title = 2131361979;
        public static final int termination_notice_description = 2131362013;
        public static final int termination_notice_description_end = 2131362014;
        public static final int termination_notice_start_button = 2131362011;
        public static final int termination_notice_title = 2131362012;
        public static final int terms_accept = 2131361877;
        public static final int terms_dontaccept = 2131361878;
        public static final int terms_title = 2131361876;
        public static final int title_disclaimer = 2131361821;
        public static final int toast_could_not_log_in = 2131361987;
        public static final int toast_history_delete_fail = 2131362009;
        public static final int toast_user_not_retrieved = 2131361986;
        public static final int track_text = 2131361943;
        public static final int tracked_specific = 2131361974;
        public static final int tracked_today = 2131361972;
        public static final int tracked_yesterday = 2131361973;
        public static final int tracker_found_macth = 2131361962;
        public static final int tracker_info = 2131361964;
        public static final int tracker_initializing = 2131361978;
        public static final int tracker_notification_new_match_title = 2131361965;
        public static final int tracker_now = 2131361961;
        public static final int tracker_push_button = 2131361963;
        public static final int tracker_watching = 2131361960;
        public static final int tracking_your_tv = 2131361946;
        public static final int tracktv_info_text = 2131361912;
        public static final int tracktv_is_paused = 2131361910;
        public static final int tracktv_is_paused_no_match = 2131361911;
        public static final int try_again = 2131361906;
        public static final int tv_guide_title = 2131361959;
        public static final int tweet_age_days_ago = 2131361888;
        public static final int tweet_age_hour_ago = 2131361885;
        public static final int tweet_age_hours_ago = 2131361886;
        public static final int tweet_age_minute_ago = 2131361883;
        public static final int tweet_age_minutes_ago = 2131361884;
        public static final int tweet_age_right_now = 2131361881;
        public static final int tweet_age_seconds_ago = 2131361882;
        public static final int tweet_age_years_ago = 2131361889;
        public static final int tweet_age_yesterday = 2131361887;
        public static final int tweets = 2131361900;
        public static final int tweets_loading = 2131361916;
        public static final int tweets_no_tweets = 2131361918;
        public static final int update_btn_text = 2131361938;
        public static final int via_trackid = 2131361999;
        public static final int video_unlimited_button = 2131361948;
        public static final int welcome_screen_data_usage = 2131361920;
        public static final int yes = 2131361970;
        public static final int youtube = 2131361957;

        static {
            customer_id = 2131361818;
            disclaimer_data_charges = 2131361827;
            disclaimer_google_analytics = 2131361832;
            disclaimer_privacy_consent = 2131361831;
            disclaimer_terms_and_privacy_consent = 2131361830;
            disclaimer_terms_consent = 2131361829;
            label_accept = 2131361822;
            label_decline = 2131361824;
            label_terms_and_conditions = 2131361826;
        }
    };

    /**
     * Class containing references to all plurals resources.
     */
    public static final class plurals {
        public static final int notification_message = 2131558400;
        public static final int profile_top_genres_num_tracks = 2131558401;
    };

    /**
     * Class containing references to all menu resources.
     */
    public static final class menu {
        public static final int activity_details = 2131689472;
        public static final int activity_history = 2131689473;
        public static final int debug = 2131689474;
        public static final int main_menu = 2131689475;
    };

    /**
     * Class containing references to all layout resources.
     */
    public static final class layout {
        public static final int account_notification_popup = 2130903040;
        public static final int account_settings_activity = 2130903041;
        public static final int achievement_notification_popup = 2130903042;
        public static final int build_info_fragment;
        public static final int card_coming_up = 2130903044;
        public static final int card_movie_genre_top_rated = 2130903045;
        public static final int cast_and_crew_entry = 2130903046;
        public static final int castandcrew = 2130903047;
        public static final int centered_icon_facebook_button = 2130903048;
        public static final int change_server_fragment;
        public static final int com_facebook_friendpickerfragment = 2130903050;
        public static final int com_facebook_login_activity_layout = 2130903051;
        public static final int com_facebook_picker_activity_circle_row = 2130903052;
        public static final int com_facebook_picker_checkbox = 2130903053;
        public static final int com_facebook_picker_image = 2130903054;
        public static final int com_facebook_picker_list_row = 2130903055;
        public static final int com_facebook_picker_list_section_header = 2130903056;
        public static final int com_facebook_picker_search_box = 2130903057;
        public static final int com_facebook_picker_title_bar = 2130903058;
        public static final int com_facebook_picker_title_bar_stub = 2130903059;
        public static final int com_facebook_placepickerfragment = 2130903060;
        public static final int com_facebook_placepickerfragment_list_row = 2130903061;
        public static final int com_facebook_search_bar_layout = 2130903062;
        public static final int com_facebook_tooltip_bubble = 2130903063;
        public static final int com_facebook_usersettingsfragment = 2130903064;
        public static final int coming_up_entry = 2130903065;
        public static final int contributor = 2130903066;
        public static final int contributor_biography_view = 2130903067;
        public static final int contributor_filmography_view = 2130903068;
        public static final int contributor_related_video_button = 2130903069;
        public static final int contributor_related_video_entry = 2130903070;
        public static final int day_layout = 2130903071;
        public static final int details = 2130903072;
        public static final int display_legal_activity = 2130903073;
        public static final int drawer_account_item = 2130903074;
        public static final int drawer_items = 2130903075;
        public static final int drawer_list = 2130903076;
        public static final int drawer_watching_now = 2130903077;
        public static final int force_update = 2130903078;
        public static final int fullscreen_video = 2130903079;
        public static final int history = 2130903080;
        public static final int history_view = 2130903081;
        public static final int interactive_button_details = 2130903082;
        public static final int interactive_button_drawer = 2130903083;
        public static final int kadokawa = 2130903084;
        public static final int legal = 2130903085;
        public static final int legal_disclaimer_scrollview;
        public static final int list_entry = 2130903087;
        public static final int list_entry_image = 2130903088;
        public static final int list_entry_image_right = 2130903089;
        public static final int list_view = 2130903090;
        public static final int loading_view = 2130903091;
        public static final int match_notification_popup = 2130903092;
        public static final int nigth_layout = 2130903093;
        public static final int no_network = 2130903094;
        public static final int on_tv_description = 2130903095;
        public static final int on_tv_entry = 2130903096;
        public static final int on_tv_fragment = 2130903097;
        public static final int profile_activity = 2130903098;
        public static final int profile_badge_details_activity = 2130903099;
        public static final int profile_badge_details_fragment = 2130903100;
        public static final int profile_badges_fragment = 2130903101;
        public static final int profile_badges_item = 2130903102;
        public static final int profile_badges_left_activity = 2130903103;
        public static final int profile_badges_left_fragment = 2130903104;
        public static final int profile_day_night_fragment = 2130903105;
        public static final int profile_empty_fragment = 2130903106;
        public static final int profile_top_fragment = 2130903107;
        public static final int profile_top_genres_fragment = 2130903108;
        public static final int profile_top_genres_item = 2130903109;
        public static final int profile_total_tracks_fragment = 2130903110;
        public static final int program_details_view = 2130903111;
        public static final int queue = 2130903112;
        public static final int queue_answer = 2130903113;
        public static final int queue_blank = 2130903114;
        public static final int queue_disabled_answer = 2130903115;
        public static final int queue_html = 2130903116;
        public static final int queue_image = 2130903117;
        public static final int queue_question = 2130903118;
        public static final int queue_quizgame_reward = 2130903119;
        public static final int queue_text = 2130903120;
        public static final int queue_video = 2130903121;
        public static final int related_video_button = 2130903122;
        public static final int related_video_entry = 2130903123;
        public static final int right_now_separator = 2130903124;
        public static final int server_api_fail = 2130903125;
        public static final int service_expiration = 2130903126;
        public static final int settings_activity = 2130903127;
        public static final int setup_account_fragment = 2130903128;
        public static final int setup_activity = 2130903129;
        public static final int setup_country_fragment = 2130903130;
        public static final int setup_provider_fragment = 2130903131;
        public static final int setup_region_fragment = 2130903132;
        public static final int setup_welcome_fragment = 2130903133;
        public static final int setup_zipcode_fragment = 2130903134;
        public static final int soundtracks = 2130903135;
        public static final int soundtracks_button = 2130903136;
        public static final int soundtracks_view = 2130903137;
        public static final int splash_activity = 2130903138;
        public static final int splash_progress_fragment = 2130903139;
        public static final int tab_layout = 2130903140;
        public static final int teleport = 2130903141;
        public static final int teleport_notification_popup = 2130903142;
        public static final int terms = 2130903143;
        public static final int tracker_fragment = 2130903144;
        public static final int tracker_view = 2130903145;
        public static final int tv_guide = 2130903146;
        public static final int tweet = 2130903147;
        public static final int tweets = 2130903148;

        static {
            build_info_fragment = 2130903043;
            change_server_fragment = 2130903049;
            legal_disclaimer_scrollview = 2130903086;
        }
    };

    /**
     * Class containing references to all integer resources.
     */
    public static final class integer {
        public static final int acr_no_match_timeout = 2131623950;
        public static final int coming_up_flix_list_horizontal_alignment = 2131623943;
        public static final int coming_up_horizontal_flix_list_rows = 2131623942;
        public static final int contributor_biography_max_lines = 2131623938;
        public static final int contributor_grid_view_number_of_columns = 2131623936;
        public static final int flix_list_horizontal_alignment = 2131623952;
        public static final int on_tv_image_aspect_height = 2131623946;
        public static final int on_tv_image_aspect_width = 2131623945;
        public static final int on_tv_nbr_columns = 2131623944;
        public static final int part_of_screen_that_cards_use = 2131623947;
        public static final int profile_badge_name_num_lines = 2131623948;
        public static final int program_description_max_lines = 2131623939;
        public static final int related_video_description_max_lines = 2131623941;
        public static final int setup_fragment_slide_animation_duration = 2131623937;
        public static final int terms_version = 2131623949;
        public static final int tracker_view_horizontal_flix_list_rows = 2131623951;
        public static final int zip_code_max_length = 2131623940;
    };

    /**
     * Class containing references to all id resources.
     */
    public static final class id {
        public static final int access_token_text;
        public static final int account_notification_accept = 2131165220;
        public static final int account_notification_details = 2131165223;
        public static final int account_notification_details_history = 2131165224;
        public static final int account_notification_dismiss = 2131165221;
        public static final int account_notification_left_stripe = 2131165219;
        public static final int account_notification_popup = 2131165218;
        public static final int account_notification_title = 2131165222;
        public static final int account_settings_container = 2131165226;
        public static final int achievement_notification_accept = 2131165229;
        public static final int achievement_notification_details = 2131165232;
        public static final int achievement_notification_dismiss = 2131165230;
        public static final int achievement_notification_left_stripe = 2131165228;
        public static final int achievement_notification_popup = 2131165227;
        public static final int achievement_notification_title = 2131165231;
        public static final int alignBounds = 2131165193;
        public static final int alignMargins = 2131165194;
        public static final int answer_image = 2131165472;
        public static final int answer_text = 2131165473;
        public static final int bottom = 2131165196;
        public static final int btn_force_update_ack = 2131165340;
        public static final int btn_server_fail_ack = 2131165484;
        public static final int build_info_layout = 2131165233;
        public static final int card_channel_logo = 2131165252;
        public static final int card_movie_image = 2131165251;
        public static final int card_rating = 2131165256;
        public static final int card_rating2 = 2131165257;
        public static final int card_rating_image = 2131165255;
        public static final int card_top_title = 2131165250;
        public static final int card_view_identifier = 2131165214;
        public static final int cards_shadow = 2131165380;
        public static final int cast_progressbar = 2131165262;
        public static final int center = 2131165203;
        public static final int center_horizontal = 2131165201;
        public static final int center_vertical = 2131165199;
        public static final int centered_icon_button_image = 2131165266;
        public static final int centered_icon_button_text = 2131165267;
        public static final int centered_icon_fb_button_layout = 2131165265;
        public static final int channel_logo_image = 2131165378;
        public static final int charts_entry_image_view = 2131165366;
        public static final int checkbox_privacy_policy = 2131165493;
        public static final int chkbox;
        public static final int clip_horizontal = 2131165206;
        public static final int clip_vertical = 2131165205;
        public static final int com_facebook_body_frame = 2131165289;
        public static final int com_facebook_button_xout = 2131165291;
        public static final int com_facebook_login_activity_progress_bar = 2131165273;
        public static final int com_facebook_picker_activity_circle = 2131165272;
        public static final int com_facebook_picker_checkbox = 2131165275;
        public static final int com_facebook_picker_checkbox_stub = 2131165279;
        public static final int com_facebook_picker_divider = 2131165283;
        public static final int com_facebook_picker_done_button = 2131165282;
        public static final int com_facebook_picker_image = 2131165276;
        public static final int com_facebook_picker_list_section_header = 2131165280;
        public static final int com_facebook_picker_list_view = 2131165271;
        public static final int com_facebook_picker_profile_pic_stub = 2131165277;
        public static final int com_facebook_picker_row_activity_circle = 2131165274;
        public static final int com_facebook_picker_search_text = 2131165288;
        public static final int com_facebook_picker_title = 2131165278;
        public static final int com_facebook_picker_title_bar = 2131165285;
        public static final int com_facebook_picker_title_bar_stub = 2131165284;
        public static final int com_facebook_picker_top_bar = 2131165281;
        public static final int com_facebook_search_bar_view = 2131165287;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131165293;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131165292;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131165290;
        public static final int com_facebook_usersettingsfragment_login_button = 2131165296;
        public static final int com_facebook_usersettingsfragment_logo_image = 2131165294;
        public static final int com_facebook_usersettingsfragment_profile_name = 2131165295;
        public static final int coming_up_container = 2131165449;
        public static final int coming_up_entry_image = 2131165248;
        public static final int component_data_tag_identifier = 2131165216;
        public static final int component_tag_identifier = 2131165215;
        public static final int content_layout = 2131165335;
        public static final int contributer_main_content_area = 2131165312;
        public static final int contributor_aged = 2131165308;
        public static final int contributor_biography = 2131165309;
        public static final int contributor_birth_date = 2131165304;
        public static final int contributor_birth_location = 2131165305;
        public static final int contributor_container = 2131165299;
        public static final int contributor_decease_date = 2131165306;
        public static final int contributor_decease_location = 2131165307;
        public static final int contributor_image = 2131165301;
        public static final int contributor_name = 2131165302;
        public static final int contributor_related_video_area = 2131165314;
        public static final int contributor_related_video_container = 2131165310;
        public static final int contributor_related_video_loading_view = 2131165311;
        public static final int contributor_type = 2131165303;
        public static final int contributor_vertical_divider = 2131165315;
        public static final int country_code_text;
        public static final int detailedtvprogramviewfragment_layout_information = 2131165424;
        public static final int details_container = 2131165323;
        public static final int details_menu_share_item = 2131165566;
        public static final int details_pager = 2131165300;
        public static final int discovery_url_text;
        public static final int display_legal_container = 2131165324;
        public static final int drawer_account_info = 2131165330;
        public static final int drawer_account_name = 2131165327;
        public static final int drawer_account_profile_offline = 2131165328;
        public static final int drawer_account_title = 2131165329;
        public static final int drawer_facebook_profile_picture = 2131165326;
        public static final int drawer_item = 2131165331;
        public static final int drawer_item_image = 2131165332;
        public static final int drawer_item_offline = 2131165325;
        public static final int drawer_item_text = 2131165333;
        public static final int drawer_layout = 2131165225;
        public static final int empty_space = 2131165249;
        public static final int empty_text = 2131165381;
        public static final int empty_view = 2131165263;
        public static final int end = 2131165208;
        public static final int fill = 2131165204;
        public static final int fill_horizontal = 2131165202;
        public static final int fill_vertical = 2131165200;
        public static final int filmography_entry_image_view = 2131165363;
        public static final int fullscreen_official_trailer_loading = 2131165342;
        public static final int google_analytics_textview;
        public static final int ixdavan_product_version_text;
        public static final int ixdavan_sdk_version_text;
        public static final int history = 2131165344;
        public static final int history_entry_image_view = 2131165364;
        public static final int history_entry_image_view_right = 2131165368;
        public static final int history_no_history_description1 = 2131165346;
        public static final int history_no_history_description2 = 2131165347;
        public static final int history_no_history_text_container = 2131165345;
        public static final int horizontal = 2131165191;
        public static final int image_and_text_layout_image = 2131165258;
        public static final int image_frame = 2131165247;
        public static final int imageandtext_subtext = 2131165260;
        public static final int imageandtext_text = 2131165259;
        public static final int interactive_content_button_details = 2131165348;
        public static final int interactive_content_button_drawer = 2131165349;
        public static final int interactive_layout_details = 2131165439;
        public static final int interactive_layout_drawer = 2131165339;
        public static final int item_answers = 2131165481;
        public static final int item_body = 2131165477;
        public static final int item_html = 2131165474;
        public static final int item_htmlOverlay = 2131165475;
        public static final int item_image = 2131165476;
        public static final int item_question = 2131165480;
        public static final int item_subtitle = 2131165479;
        public static final int item_title = 2131165478;
        public static final int kadokawa_container = 2131165350;
        public static final int kadokawa_progress = 2131165352;
        public static final int kadokawa_webview = 2131165351;
        public static final int key_body = 2131165212;
        public static final int key_module = 2131165211;
        public static final int key_url = 2131165210;
        public static final int key_view = 2131165213;
        public static final int key_viewholder = 2131165209;
        public static final int large = 2131165186;
        public static final int left = 2131165197;
        public static final int left_drawer = 2131165334;
        public static final int legal_webview = 2131165353;
        public static final int list_entry_image_container = 2131165362;
        public static final int list_entry_image_right_container = 2131165367;
        public static final int list_entry_second_row_text = 2131165360;
        public static final int list_entry_third_row_text = 2131165361;
        public static final int list_entry_title = 2131165359;
        public static final int loader_fragment_info_view = 2131165469;
        public static final int loader_fragment_main_view = 2131165264;
        public static final int loading_container = 2131165261;
        public static final int loading_progressbar = 2131165369;
        public static final int loading_text = 2131165370;
        public static final int loading_view = 2131165313;
        public static final int menu_clear_history = 2131165567;
        public static final int menu_fake_contributor = 2131165573;
        public static final int menu_fake_match = 2131165571;
        public static final int menu_fake_match_teleport = 2131165572;
        public static final int menu_item_share = 2131165577;
        public static final int menu_legal = 2131165575;
        public static final int menu_log_out = 2131165576;
        public static final int menu_settings = 2131165574;
        public static final int menu_update_force = 2131165570;
        public static final int menu_update_native = 2131165568;
        public static final int menu_update_promote = 2131165569;
        public static final int message_description = 2131165485;
        public static final int next_airing_view = 2131165297;
        public static final int normal = 2131165185;
        public static final int now_watching_airing = 2131165338;
        public static final int now_watching_now_playing = 2131165336;
        public static final int now_watching_title = 2131165337;
        public static final int on_tv_container = 2131165379;
        public static final int on_tv_entry_image = 2131165298;
        public static final int on_tv_entry_info = 2131165254;
        public static final int on_tv_entry_title = 2131165253;
        public static final int picker_subtitle = 2131165286;
        public static final int privacy_policy_container = 2131165492;
        public static final int profile_badge_details_container = 2131165392;
        public static final int profile_badge_details_date = 2131165396;
        public static final int profile_badge_details_description = 2131165395;
        public static final int profile_badge_details_frame = 2131165391;
        public static final int profile_badge_details_link = 2131165397;
        public static final int profile_badge_details_picture = 2131165393;
        public static final int profile_badge_details_title = 2131165394;
        public static final int profile_badge_other_textview = 2131165400;
        public static final int profile_badges_container = 2131165398;
        public static final int profile_badges_frame = 2131165386;
        public static final int profile_badges_gridview = 2131165399;
        public static final int profile_badges_item_picture = 2131165402;
        public static final int profile_badges_item_text = 2131165403;
        public static final int profile_badges_item_view = 2131165401;
        public static final int profile_badges_left_all_collected = 2131165406;
        public static final int profile_badges_left_frame = 2131165404;
        public static final int profile_badges_left_gridview = 2131165405;
        public static final int profile_container = 2131165382;
        public static final int profile_day_night_day_text = 2131165322;
        public static final int profile_day_night_frame = 2131165388;
        public static final int profile_day_night_frame_layout = 2131165409;
        public static final int profile_day_night_night_text = 2131165377;
        public static final int profile_day_night_title = 2131165408;
        public static final int profile_empty_container = 2131165410;
        public static final int profile_empty_frame = 2131165385;
        public static final int profile_empty_go_track_view = 2131165411;
        public static final int profile_picture_circle_view = 2131165413;
        public static final int profile_scroll_view = 2131165390;
        public static final int profile_top_frame = 2131165384;
        public static final int profile_top_genre_name_view = 2131165419;
        public static final int profile_top_genre_num_tracks_view = 2131165420;
        public static final int profile_top_genre_number_view = 2131165417;
        public static final int profile_top_genre_progress_bar = 2131165418;
        public static final int profile_top_genres_container = 2131165415;
        public static final int profile_top_genres_frame = 2131165387;
        public static final int profile_top_genres_item_container = 2131165416;
        public static final int profile_total_tracks_frame = 2131165389;
        public static final int profile_tracked_shows_container = 2131165407;
        public static final int profile_tracked_shows_number = 2131165422;
        public static final int profile_tracked_shows_title = 2131165421;
        public static final int profile_tracked_shows_total = 2131165423;
        public static final int profile_user_name = 2131165414;
        public static final int profile_user_picture = 2131165412;
        public static final int program_details_image_scrollview = 2131165467;
        public static final int program_details_info_scrollview = 2131165464;
        public static final int programdetails_vertical_divider = 2131165465;
        public static final int programdetailsview_airing_and_genres = 2131165433;
        public static final int programdetailsview_backdrop_shader = 2131165428;
        public static final int programdetailsview_channel_logo = 2131165430;
        public static final int programdetailsview_coming_container = 2131165466;
        public static final int programdetailsview_coming_up_container = 2131165446;
        public static final int programdetailsview_coming_up_header = 2131165447;
        public static final int programdetailsview_coming_up_loading_view = 2131165448;
        public static final int programdetailsview_copyright_text = 2131165463;
        public static final int programdetailsview_description = 2131165442;
        public static final int programdetailsview_description_container = 2131165441;
        public static final int programdetailsview_director = 2131165444;
        public static final int programdetailsview_director_and_starring_container = 2131165443;
        public static final int programdetailsview_fullscreen_image = 2131165343;
        public static final int programdetailsview_image_container = 2131165426;
        public static final int programdetailsview_image_portrait = 2131165429;
        public static final int programdetailsview_image_wide = 2131165427;
        public static final int programdetailsview_image_wide_container = 2131165468;
        public static final int programdetailsview_info_container = 2131165470;
        public static final int programdetailsview_kadokawa_button = 2131165440;
        public static final int programdetailsview_main_container = 2131165425;
        public static final int programdetailsview_official_trailer_container = 2131165450;
        public static final int programdetailsview_official_trailer_image = 2131165453;
        public static final int programdetailsview_official_trailer_image_container = 2131165452;
        public static final int programdetailsview_official_trailer_loading_view = 2131165451;
        public static final int programdetailsview_official_trailer_play_loading = 2131165455;
        public static final int programdetailsview_official_trailer_video = 2131165341;
        public static final int programdetailsview_play_image = 2131165454;
        public static final int programdetailsview_rating = 2131165438;
        public static final int programdetailsview_rating_container = 2131165435;
        public static final int programdetailsview_rating_provider_logo = 2131165436;
        public static final int programdetailsview_rating_provider_symbol = 2131165437;
        public static final int programdetailsview_related_video_container = 2131165456;
        public static final int programdetailsview_related_video_loading_view = 2131165457;
        public static final int programdetailsview_soundtracks_container = 2131165458;
        public static final int programdetailsview_soundtracks_first_track_album_image = 2131165460;
        public static final int programdetailsview_soundtracks_first_track_artist = 2131165462;
        public static final int programdetailsview_soundtracks_first_track_title = 2131165461;
        public static final int programdetailsview_soundtracks_item_container = 2131165459;
        public static final int programdetailsview_starring = 2131165445;
        public static final int programdetailsview_subtitle = 2131165432;
        public static final int programdetailsview_title = 2131165431;
        public static final int programdetailsview_year_and_season = 2131165434;
        public static final int queue = 2131165471;
        public static final int queue_on_bottom = 2131165188;
        public static final int queue_on_top = 2131165187;
        public static final int related_video_entry = 2131165317;
        public static final int related_video_image = 2131165319;
        public static final int related_video_image_container = 2131165318;
        public static final int related_video_more_button = 2131165316;
        public static final int related_video_separator = 2131165321;
        public static final int related_video_title_and_description = 2131165320;
        public static final int reward_btn = 2131165483;
        public static final int reward_layout = 2131165482;
        public static final int right = 2131165198;
        public static final int screen_density_text;
        public static final int screen_size_text;
        public static final int scrollview1 = 2131165354;
        public static final int sdk_version_text;
        public static final int server_current;
        public static final int server_list_ok;
        public static final int server_list_view;
        public static final int server_user_id_text;
        public static final int server_user_token_text;
        public static final int settings_container = 2131165487;
        public static final int setup_account_container = 2131165488;
        public static final int setup_account_image = 2131165489;
        public static final int setup_account_logged_in_as = 2131165496;
        public static final int setup_account_logged_in_container = 2131165495;
        public static final int setup_account_previous_button = 2131165499;
        public static final int setup_account_text = 2131165491;
        public static final int setup_account_title = 2131165490;
        public static final int setup_account_user_name = 2131165497;
        public static final int setup_country_next_button = 2131165508;
        public static final int setup_country_spinner = 2131165507;
        public static final int setup_country_text = 2131165506;
        public static final int setup_country_title = 2131165505;
        public static final int setup_edit_zipcode = 2131165525;
        public static final int setup_fb_button = 2131165498;
        public static final int setup_holder = 2131165504;
        public static final int setup_image = 2131165503;
        public static final int setup_progressbar = 2131165501;
        public static final int setup_provider_next_button = 2131165513;
        public static final int setup_provider_prev_button = 2131165512;
        public static final int setup_provider_spinner = 2131165511;
        public static final int setup_provider_text = 2131165510;
        public static final int setup_provider_title = 2131165509;
        public static final int setup_region_next_button = 2131165518;
        public static final int setup_region_prev_button = 2131165517;
        public static final int setup_region_spinner = 2131165516;
        public static final int setup_region_text = 2131165515;
        public static final int setup_region_title = 2131165514;
        public static final int setup_screen = 2131165502;
        public static final int setup_skip_login_button = 2131165500;
        public static final int setup_welcome_data_usage = 2131165522;
        public static final int setup_welcome_next_button = 2131165521;
        public static final int setup_welcome_text = 2131165520;
        public static final int setup_welcome_title = 2131165519;
        public static final int setup_zipcode_next_button = 2131165527;
        public static final int setup_zipcode_prev_button = 2131165526;
        public static final int setup_zipcode_text = 2131165524;
        public static final int setup_zipcode_title = 2131165523;
        public static final int slide_left = 2131165189;
        public static final int slide_right = 2131165190;
        public static final int small = 2131165184;
        public static final int soundtracks = 2131165528;
        public static final int soundtracks_entry_image_view = 2131165365;
        public static final int soundtracks_show_all_button = 2131165529;
        public static final int space = 2131165383;
        public static final int splash_container = 2131165530;
        public static final int splash_loading_text = 2131165532;
        public static final int splash_progressbar = 2131165531;
        public static final int start = 2131165207;
        public static final int start_button = 2131165486;
        public static final int tab_image = 2131165533;
        public static final int tab_text = 2131165534;
        public static final int teleport_container = 2131165535;
        public static final int teleport_notification_accept = 2131165538;
        public static final int teleport_notification_details = 2131165541;
        public static final int teleport_notification_dismiss = 2131165542;
        public static final int teleport_notification_image = 2131165539;
        public static final int teleport_notification_left_stripe = 2131165537;
        public static final int teleport_notification_popup = 2131165536;
        public static final int teleport_notification_title = 2131165540;
        public static final int terms_webview = 2131165543;
        public static final int textView;
        public static final int textView2;
        public static final int text_privacy_policy = 2131165494;
        public static final int top = 2131165195;
        public static final int tracker_button = 2131165547;
        public static final int tracker_button_layout = 2131165545;
        public static final int tracker_container = 2131165544;
        public static final int tracker_container_layout = 2131165553;
        public static final int tracker_info_text = 2131165550;
        public static final int tracker_match_notification_accept = 2131165373;
        public static final int tracker_match_notification_details = 2131165376;
        public static final int tracker_match_notification_dismiss = 2131165374;
        public static final int tracker_match_notification_left_stripe = 2131165372;
        public static final int tracker_match_notification_popup = 2131165371;
        public static final int tracker_match_notification_title = 2131165375;
        public static final int tracker_not_tracking_message = 2131165552;
        public static final int tracker_separator = 2131165551;
        public static final int tracker_tracking_state_text = 2131165548;
        public static final int tracker_tracking_state_text_extra = 2131165549;
        public static final int tracking_animation = 2131165546;
        public static final int tv_guide = 2131165555;
        public static final int tv_guide_container = 2131165554;
        public static final int tv_guide_on_tv_container = 2131165556;
        public static final int tweet_image = 2131165557;
        public static final int tweet_text = 2131165560;
        public static final int tweet_time = 2131165559;
        public static final int tweet_user = 2131165558;
        public static final int tweets_loading_text = 2131165562;
        public static final int tweets_no_tweets_text = 2131165563;
        public static final int tweets_progressbar = 2131165561;
        public static final int tweets_reload_btn = 2131165564;
        public static final int tweets_tweet_btn = 2131165565;
        public static final int user_id_text;
        public static final int version_code_text;
        public static final int version_name_text;
        public static final int vertical = 2131165192;
        public static final int view_holder_tag_identifier = 2131165217;

        static {
            access_token_text = 2131165245;
            chkbox = 2131165357;
            country_code_text = 2131165241;
            discovery_url_text = 2131165246;
            google_analytics_textview = 2131165356;
            ixdavan_product_version_text = 2131165238;
            ixdavan_sdk_version_text = 2131165237;
            screen_density_text = 2131165239;
            screen_size_text = 2131165240;
            sdk_version_text = 2131165236;
            server_current = 2131165268;
            server_list_ok = 2131165270;
            server_list_view = 2131165269;
            server_user_id_text = 2131165242;
            server_user_token_text = 2131165243;
            textView = 2131165355;
            textView2 = 2131165358;
            user_id_text = 2131165244;
            version_code_text = 2131165235;
            version_name_text = 2131165234;
        }
    };

    /**
     * Class containing references to all drawable resources.
     */
    public static final class drawable {
        public static final int account_not_logged_in = 2130837504;
        public static final int background = 2130837505;
        public static final int bg_box = 2130837506;
        public static final int black_transparent_background_dark = 2130837507;
        public static final int button_ripple_effect = 2130837508;
        public static final int card_frame_bg = 2130837509;
        public static final int cards_shadow = 2130837510;
        public static final int chevron = 2130837511;
        public static final int com_facebook_button_blue = 2130837512;
        public static final int com_facebook_button_blue_focused = 2130837513;
        public static final int com_facebook_button_blue_normal = 2130837514;
        public static final int com_facebook_button_blue_pressed = 2130837515;
        public static final int com_facebook_button_check = 2130837516;
        public static final int com_facebook_button_check_off = 2130837517;
        public static final int com_facebook_button_check_on = 2130837518;
        public static final int com_facebook_button_grey_focused = 2130837519;
        public static final int com_facebook_button_grey_normal = 2130837520;
        public static final int com_facebook_button_grey_pressed = 2130837521;
        public static final int com_facebook_close = 2130837522;
        public static final int com_facebook_inverse_icon = 2130837523;
        public static final int com_facebook_list_divider = 2130837524;
        public static final int com_facebook_list_section_header_background = 2130837525;
        public static final int com_facebook_loginbutton_silver = 2130837526;
        public static final int com_facebook_logo = 2130837527;
        public static final int com_facebook_picker_default_separator_color = 2130837611;
        public static final int com_facebook_picker_item_background = 2130837528;
        public static final int com_facebook_picker_list_focused = 2130837529;
        public static final int com_facebook_picker_list_longpressed = 2130837530;
        public static final int com_facebook_picker_list_pressed = 2130837531;
        public static final int com_facebook_picker_list_selector = 2130837532;
        public static final int com_facebook_picker_list_selector_background_transition = 2130837533;
        public static final int com_facebook_picker_list_selector_disabled = 2130837534;
        public static final int com_facebook_picker_magnifier = 2130837535;
        public static final int com_facebook_picker_top_button = 2130837536;
        public static final int com_facebook_place_default_icon = 2130837537;
        public static final int com_facebook_profile_default_icon = 2130837538;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837539;
        public static final int com_facebook_profile_picture_blank_square = 2130837540;
        public static final int com_facebook_tooltip_black_background = 2130837541;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837542;
        public static final int com_facebook_tooltip_black_topnub = 2130837543;
        public static final int com_facebook_tooltip_black_xout = 2130837544;
        public static final int com_facebook_tooltip_blue_background = 2130837545;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837546;
        public static final int com_facebook_tooltip_blue_topnub = 2130837547;
        public static final int com_facebook_tooltip_blue_xout = 2130837548;
        public static final int com_facebook_top_background = 2130837549;
        public static final int com_facebook_top_button = 2130837550;
        public static final int com_facebook_usersettingsfragment_background_gradient = 2130837551;
        public static final int default_badge_big = 2130837552;
        public static final int default_badge_small = 2130837553;
        public static final int details_share_icn = 2130837554;
        public static final int details_share_icn_pressed = 2130837555;
        public static final int disabled_bg_box = 2130837556;
        public static final int div = 2130837557;
        public static final int drawer_history = 2130837558;
        public static final int drawer_kadokawa = 2130837559;
        public static final int drawer_list_selector = 2130837560;
        public static final int drawer_settings = 2130837561;
        public static final int drawer_track = 2130837562;
        public static final int drawer_tracking = 2130837563;
        public static final int drawer_tvguide = 2130837564;
        public static final int fullscreenvideo_maximize = 2130837565;
        public static final int fullscreenvideo_minimize = 2130837566;
        public static final int ixdavan = 2130837567;
        public static final int history_nomovie = 2130837568;
        public static final int history_notv = 2130837569;
        public static final int ic_drawer = 2130837570;
        public static final int ic_menu_refresh = 2130837571;
        public static final int ic_tracktv = 2130837572;
        public static final int ic_update = 2130837573;
        public static final int interactive_indicator = 2130837574;
        public static final int interactive_not = 2130837575;
        public static final int johnny_default = 2130837576;
        public static final int list_divider = 2130837577;
        public static final int match_image_gradient = 2130837578;
        public static final int moon = 2130837579;
        public static final int movie_asset = 2130837580;
        public static final int no_nw_img = 2130837581;
        public static final int notification_dismiss = 2130837582;
        public static final int nullsel = 2130837583;
        public static final int play_icn = 2130837584;
        public static final int play_icn_lge = 2130837585;
        public static final int portrait_frame = 2130837586;
        public static final int profile_day_night_circle = 2130837587;
        public static final int profile_day_night_phone = 2130837588;
        public static final int profile_empty_background = 2130837589;
        public static final int profile_picture_circle = 2130837590;
        public static final int rec_btn = 2130837591;
        public static final int rec_btn_pressed = 2130837592;
        public static final int serie_asset = 2130837593;
        public static final int setup = 2130837594;
        public static final int setup_account = 2130837595;
        public static final int setup_background = 2130837596;
        public static final int shadow = 2130837597;
        public static final int soundtrack_asset = 2130837598;
        public static final int stacked_actionbar_background = 2130837612;
        public static final int sun = 2130837599;
        public static final int tab = 2130837600;
        public static final int tab_default = 2130837601;
        public static final int tab_highlight = 2130837602;
        public static final int tab_selected = 2130837603;
        public static final int thumbnail_mask;
        public static final int total_tracks_circle = 2130837605;
        public static final int tracker_button = 2130837606;
        public static final int tubeplayicon = 2130837607;
        public static final int tweet_icn = 2130837608;
        public static final int update_notification = 2130837609;
        public static final int vertical_divider = 2130837610;

        static {
            thumbnail_mask = 2130837604;
        }
    };

    /**
     * Class containing references to all dimension resources.
     */
    public static final class dimen {
        public static final int acr_fragment_height = 2131231041;
        public static final int build_info_padding = 2131230768;
        public static final int button_margin_side = 2131230756;
        public static final int card_channel_logo_margin = 2131230800;
        public static final int card_entry_info_text_size = 2131230907;
        public static final int card_margin_top = 2131230797;
        public static final int card_paddings = 2131230934;
        public static final int card_top_title_bottom_margin = 2131230799;
        public static final int card_top_title_left_margin = 2131230798;
        public static final int card_top_title_size = 2131230903;
        public static final int cast_and_crew_empty_view_padding_bottom = 2131230841;
        public static final int cast_and_crew_entry_subtext_font_size = 2131230840;
        public static final int cast_and_crew_entry_text_font_size = 2131230839;
        public static final int castcrew_grid_view_top_margin = 2131230835;
        public static final int centered_icon_button_view_height = 2131230937;
        public static final int charts_entry_image_height = 2131230767;
        public static final int charts_entry_image_width = 2131230766;
        public static final int checkbox_margin_right = 2131230754;
        public static final int com_facebook_loginview_compound_drawable_padding = 2131230728;
        public static final int com_facebook_loginview_padding_bottom = 2131230727;
        public static final int com_facebook_loginview_padding_left = 2131230724;
        public static final int com_facebook_loginview_padding_right = 2131230725;
        public static final int com_facebook_loginview_padding_top = 2131230726;
        public static final int com_facebook_loginview_text_size = 2131230729;
        public static final int com_facebook_picker_divider_width = 2131230721;
        public static final int com_facebook_picker_place_image_size = 2131230720;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131230732;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131230731;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131230730;
        public static final int com_facebook_tooltip_horizontal_padding = 2131230733;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131230723;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131230722;
        public static final int coming_up_entry_height = 2131231045;
        public static final int coming_up_entry_width = 2131231044;
        public static final int coming_up_image_height = 2131230829;
        public static final int coming_up_image_width = 2131230828;
        public static final int coming_up_text_margin_right = 2131230831;
        public static final int coming_up_title_margin_top = 2131230830;
        public static final int contributer_related_video_image_height = 2131231053;
        public static final int contributer_related_video_image_width = 2131231052;
        public static final int contributor_biography_image_frame_width = 2131230844;
        public static final int contributor_biography_image_width = 2131230843;
        public static final int contributor_biography_info_section_margin_top = 2131230846;
        public static final int contributor_biography_information_margin_left = 2131230845;
        public static final int contributor_biography_margin_top = 2131230842;
        public static final int contributor_biography_right_margin = 2131230933;
        public static final int contributor_details_biography_text_top_margin = 2131230932;
        public static final int contributor_grid_view_text_margin = 2131230834;
        public static final int default_gap = 2131230772;
        public static final int drawer_account_icon_margin_right = 2131230968;
        public static final int drawer_account_icon_margin_vertical = 2131230967;
        public static final int drawer_account_icon_size = 2131230966;
        public static final int drawer_account_item_height = 2131230965;
        public static final int drawer_account_name_text_size = 2131230969;
        public static final int drawer_account_offline_subtitle_text_size = 2131230971;
        public static final int drawer_account_offline_title_text_size = 2131230970;
        public static final int drawer_account_separator_margin = 2131230972;
        public static final int drawer_item_height = 2131230961;
        public static final int drawer_item_icon_height = 2131230959;
        public static final int drawer_item_icon_margin_left = 2131230957;
        public static final int drawer_item_icon_margin_right = 2131230958;
        public static final int drawer_item_icon_width = 2131230960;
        public static final int drawer_item_text_size = 2131230955;
        public static final int drawer_now_watching_image_height = 2131230962;
        public static final int drawer_now_watching_image_width = 2131230963;
        public static final int drawer_now_watching_margin_top_bottom = 2131230964;
        public static final int drawer_width = 2131230956;
        public static final int extra_line_spacing = 2131230941;
        public static final int filmography_entry_image_height = 2131230759;
        public static final int filmography_entry_image_width = 2131230758;
        public static final int force_update_btn_margin_top = 2131230930;
        public static final int force_update_btn_width = 2131230931;
        public static final int force_update_img_height = 2131230925;
        public static final int force_update_img_margin_top = 2131230926;
        public static final int force_update_img_width = 2131230924;
        public static final int force_update_text_margin_side = 2131230928;
        public static final int force_update_text_margin_top = 2131230927;
        public static final int force_update_text_size = 2131230929;
        public static final int fullscreenvideo_icon_margin_right = 2131230826;
        public static final int fullscreenvideo_icon_margin_top = 2131230827;
        public static final int general_separator_space = 2131230940;
        public static final int generic_top_margin;
        public static final int goodrhythm_component_height = 2131230770;
        public static final int goodrhythm_gap = 2131230769;
        public static final int goodrhythm_margin = 2131230771;
        public static final int ixdavan_copyright_text_margin_top = 2131230954;
        public static final int gracenotelogo_margin_top = 2131230953;
        public static final int grid_component_image_height = 2131230838;
        public static final int grid_component_width = 2131230837;
        public static final int half_view_margin_side = 2131230939;
        public static final int headline_margin_left = 2131230951;
        public static final int headline_top_margin = 2131230942;
        public static final int history_entry_image_height = 2131230763;
        public static final int history_entry_image_right_height = 2131230765;
        public static final int history_entry_image_right_width = 2131230764;
        public static final int history_entry_image_width = 2131230762;
        public static final int history_no_history_text_margin = 2131230866;
        public static final int history_no_history_text_max_width = 2131230865;
        public static final int history_no_history_text_sides_margin = 2131230867;
        public static final int history_no_history_text_top_margin = 2131230864;
        public static final int image_section_margin_up_down = 2131231046;
        public static final int interactive_button_details_padding_content = 2131230978;
        public static final int interactive_button_details_padding_left = 2131230976;
        public static final int interactive_button_details_padding_right = 2131230977;
        public static final int interactive_button_drawer_padding_content = 2131230975;
        public static final int interactive_button_drawer_padding_left = 2131230973;
        public static final int interactive_button_drawer_padding_right = 2131230974;
        public static final int large_text_top_margin_to_compensate_for_font_padding = 2131230944;
        public static final int list_entry_second_row_text_margin_top = 2131230750;
        public static final int list_entry_second_row_text_size = 2131230752;
        public static final int list_entry_text_margin_left = 2131230749;
        public static final int list_entry_title_text_size = 2131230751;
        public static final int list_margin_horizontal = 2131230747;
        public static final int list_margin_vertical = 2131230748;
        public static final int loadingview_text_top_margin = 2131230757;
        public static final int margin_between_buttons = 2131230755;
        public static final int no_nw_btn_margin_top = 2131230914;
        public static final int no_nw_img_height = 2131230909;
        public static final int no_nw_img_margin_top = 2131230911;
        public static final int no_nw_img_width = 2131230908;
        public static final int no_nw_text_margin_side = 2131230913;
        public static final int no_nw_text_margin_top = 2131230912;
        public static final int no_nw_text_size = 2131230910;
        public static final int non_scalable_text_size_medium = 2131230745;
        public static final int non_scalable_text_size_micro = 2131230746;
        public static final int non_scalable_text_size_xxlarge = 2131231031;
        public static final int notification_account_height = 2131230786;
        public static final int notification_details_margin_bottom = 2131230790;
        public static final int notification_details_text_size = 2131230792;
        public static final int notification_dismiss_button_side = 2131230796;
        public static final int notification_dismiss_margin_left = 2131230794;
        public static final int notification_dismiss_margin_right = 2131230795;
        public static final int notification_dismiss_margin_top = 2131230793;
        public static final int notification_height = 2131230785;
        public static final int notification_left_stripe_width = 2131230787;
        public static final int notification_title_margin_left = 2131230788;
        public static final int notification_title_margin_top = 2131230789;
        public static final int notification_title_text_size = 2131230791;
        public static final int profile_badge_details_date_margin_top = 2131231015;
        public static final int profile_badge_details_description_margin_top = 2131231014;
        public static final int profile_badge_details_link_margin_top = 2131231016;
        public static final int profile_badge_details_margin_left = 2131231057;
        public static final int profile_badge_details_margin_right = 2131231058;
        public static final int profile_badge_details_margin_top = 2131231056;
        public static final int profile_badge_details_picture_size = 2131231012;
        public static final int profile_badge_details_text_margin_left = 2131231059;
        public static final int profile_badge_details_title_margin_top = 2131231013;
        public static final int profile_badges_drawable_padding = 2131231009;
        public static final int profile_badges_grid_column_width = 2131231004;
        public static final int profile_badges_grid_horizontal_space = 2131231002;
        public static final int profile_badges_grid_margin_top = 2131231005;
        public static final int profile_badges_grid_vertical_space = 2131231003;
        public static final int profile_badges_item_picture_size = 2131231011;
        public static final int profile_badges_item_text_padding = 2131231010;
        public static final int profile_badges_left_column_width = 2131231022;
        public static final int profile_badges_left_horizontal_space = 2131231020;
        public static final int profile_badges_left_margin_left = 2131231019;
        public static final int profile_badges_left_margin_right = 2131231018;
        public static final int profile_badges_left_margin_top = 2131231017;
        public static final int profile_badges_left_text_spacing_extra = 2131231023;
        public static final int profile_badges_left_vertical_space = 2131231021;
        public static final int profile_badges_separator_height = 2131231007;
        public static final int profile_badges_separator_margin_top = 2131231006;
        public static final int profile_badges_text_margin_top = 2131231008;
        public static final int profile_day_night_icon_padding = 2131231027;
        public static final int profile_day_night_layout_size = 2131231026;
        public static final int profile_day_night_line_width = 2131231028;
        public static final int profile_day_night_margin_top = 2131231024;
        public static final int profile_day_night_progress_bar_width = 2131231025;
        public static final int profile_day_night_text_padding = 2131231030;
        public static final int profile_day_night_text_width = 2131231029;
        public static final int profile_empty_body_margin_top = 2131230998;
        public static final int profile_empty_go_track_drawable_padding = 2131231001;
        public static final int profile_empty_go_track_margin_top = 2131231000;
        public static final int profile_empty_separator_margin_top = 2131230999;
        public static final int profile_frame_margin = 2131230979;
        public static final int profile_frame_margin_left = 2131230980;
        public static final int profile_frame_margin_right = 2131230981;
        public static final int profile_frame_title_line_height = 2131230983;
        public static final int profile_frame_title_line_margin_top = 2131230982;
        public static final int profile_padding = 2131231054;
        public static final int profile_statistics_width = 2131231055;
        public static final int profile_top_fragment_margin_top = 2131230984;
        public static final int profile_top_fragment_name_margin_top = 2131230985;
        public static final int profile_top_fragment_picture_circle_size = 2131230988;
        public static final int profile_top_fragment_picture_circle_thickness = 2131230987;
        public static final int profile_top_fragment_picture_size = 2131230986;
        public static final int profile_top_genres_item_margin_bottom = 2131230992;
        public static final int profile_top_genres_items_margin_top = 2131230991;
        public static final int profile_top_genres_margin_bottom = 2131230997;
        public static final int profile_top_genres_name_padding_left = 2131230996;
        public static final int profile_top_genres_number_text_size = 2131230993;
        public static final int profile_top_genres_progress_bar_height = 2131230995;
        public static final int profile_top_genres_progress_bar_width = 2131230994;
        public static final int profile_total_tracks_text_margin_top = 2131230990;
        public static final int profile_total_tracks_text_size = 2131230989;
        public static final int programdetailsview_channel_logo_image_margin_right = 2131230802;
        public static final int programdetailsview_channel_logo_image_margin_top = 2131230803;
        public static final int programdetailsview_channel_logo_image_size = 2131230801;
        public static final int programdetailsview_embeddedscreen_icon_image_size = 2131230823;
        public static final int programdetailsview_fullscreen_icon_image_size = 2131230822;
        public static final int programdetailsview_fullscreen_icon_margin_right = 2131230824;
        public static final int programdetailsview_fullscreen_icon_margin_top = 2131230825;
        public static final int programdetailsview_image_portrait_offset_top = 2131230804;
        public static final int programdetailsview_official_trailer_image_height = 2131230808;
        public static final int programdetailsview_play_image_size = 2131230811;
        public static final int programdetailsview_rating_logo_height = 2131230818;
        public static final int programdetailsview_rating_logo_width = 2131230817;
        public static final int programdetailsview_rating_margin_star_left = 2131230814;
        public static final int programdetailsview_rating_margin_text_left = 2131230815;
        public static final int programdetailsview_rating_margin_top = 2131230816;
        public static final int programdetailsview_rating_star_height = 2131230820;
        public static final int programdetailsview_rating_star_width = 2131230819;
        public static final int programdetailsview_rating_text_pad_bottom = 2131230821;
        public static final int programdetailsview_section_margin_large = 2131230806;
        public static final int programdetailsview_section_margin_small = 2131230807;
        public static final int programdetailsview_section_margin_xlarge = 2131230805;
        public static final int programdetailsview_soundtracks_album_image_margin = 2131230813;
        public static final int programdetailsview_soundtracks_album_image_margin_right = 2131230812;
        public static final int programdetailsview_soundtracks_first_track_text_left_margin = 2131230810;
        public static final int programdetailsview_soundtracks_first_track_title_top_margin = 2131230809;
        public static final int programdetailsview_title_information_length = 2131230836;
        public static final int programimage_margin_top = 2131231042;
        public static final int related_video_image_height = 2131230872;
        public static final int related_video_image_width = 2131230871;
        public static final int related_video_layout_margin = 2131230874;
        public static final int related_video_more_button_side_margin = 2131230869;
        public static final int related_video_more_button_top_margin = 2131230868;
        public static final int related_video_more_button_width = 2131230870;
        public static final int related_video_play_image_size = 2131230873;
        public static final int related_video_separator_space = 2131231043;
        public static final int related_video_text_margin_left = 2131230875;
        public static final int se_btn_margin_top = 2131230923;
        public static final int se_img_height = 2131230916;
        public static final int se_img_margin_top = 2131230919;
        public static final int se_img_width = 2131230915;
        public static final int se_layout_margin_top = 2131230920;
        public static final int se_text_margin_side = 2131230922;
        public static final int se_text_margin_top = 2131230921;
        public static final int se_text_size = 2131230918;
        public static final int se_title_text_size = 2131230917;
        public static final int separator_bold_height = 2131230947;
        public static final int separator_bold_margin_top = 2131230948;
        public static final int separator_bold_marging_bottom = 2131231047;
        public static final int separator_height = 2131230946;
        public static final int separator_margin_bottom = 2131230945;
        public static final int separator_text_size = 2131230949;
        public static final int setup_account_action_btn_text_size = 2131230899;
        public static final int setup_account_fb_button_side_margin = 2131230902;
        public static final int setup_account_image_top_margin = 2131230892;
        public static final int setup_account_invisible_button_height = 2131230893;
        public static final int setup_account_logged_in_as_text_size = 2131230895;
        public static final int setup_account_logged_in_text_margin_bottom = 2131230900;
        public static final int setup_account_logged_in_text_margin_right = 2131230901;
        public static final int setup_account_privacy_policy_text_size = 2131230894;
        public static final int setup_account_user_name_text_size = 2131230896;
        public static final int setup_button_logo_margin_right = 2131230898;
        public static final int setup_button_logo_width = 2131230897;
        public static final int setup_img_height = 2131230877;
        public static final int setup_img_width = 2131230876;
        public static final int setup_input_text_size = 2131230891;
        public static final int setup_input_top_margin = 2131230886;
        public static final int setup_logo_left_padding = 2131231048;
        public static final int setup_main_frame_bottom_padding = 2131230888;
        public static final int setup_main_frame_top_padding = 2131230887;
        public static final int setup_margin = 2131230880;
        public static final int setup_next_btn_width = 2131231033;
        public static final int setup_next_button_top_margin = 2131230884;
        public static final int setup_section_margin = 2131230885;
        public static final int setup_text_bottom_margin = 2131230883;
        public static final int setup_text_size = 2131230890;
        public static final int setup_text_top_margin = 2131230882;
        public static final int setup_title_size = 2131230889;
        public static final int setup_title_top_margin = 2131230881;
        public static final int setup_welcome_cont_button_bottom_margin = 2131230878;
        public static final int setup_welcome_cont_button_width = 2131230879;
        public static final int setup_welcome_data_top_margin = 2131231032;
        public static final int setup_welcome_left_padding = 2131231049;
        public static final int setup_welcome_right_padding = 2131231050;
        public static final int setup_width = 2131231034;
        public static final int setup_zip_btn_margin = 2131231035;
        public static final int soundtracks_album_image_height = 2131230860;
        public static final int soundtracks_album_image_width = 2131230859;
        public static final int soundtracks_container_margin = 2131230858;
        public static final int soundtracks_entry_image_height = 2131230761;
        public static final int soundtracks_entry_image_width = 2131230760;
        public static final int soundtracks_show_all_button_side_margin = 2131230862;
        public static final int soundtracks_show_all_button_top_margin = 2131230861;
        public static final int soundtracks_show_all_button_width = 2131230863;
        public static final int space_between_images = 2131230943;
        public static final int standard_margin = 2131230936;
        public static final int standard_section_margin = 2131230935;
        public static final int teleport_notification_image_margin_side = 2131230783;
        public static final int teleport_notification_image_margin_top = 2131230784;
        public static final int teleport_notification_image_side = 2131230782;
        public static final int text_size_large = 2131230738;
        public static final int text_size_medium = 2131230739;
        public static final int text_size_medium_small = 2131230740;
        public static final int text_size_micro = 2131230742;
        public static final int text_size_micro_xs = 2131230743;
        public static final int text_size_micro_xxxs = 2131230744;
        public static final int text_size_small = 2131230741;
        public static final int text_size_xlarge = 2131230737;
        public static final int text_size_xxlarge = 2131230736;
        public static final int text_size_xxxlarge = 2131230735;
        public static final int text_size_xxxxlarge = 2131230734;
        public static final int tracker_animation_height = 2131230773;
        public static final int tracker_button_margin_top = 2131231037;
        public static final int tracker_button_size = 2131230774;
        public static final int tracker_frame_size = 2131231036;
        public static final int tracker_info_text_margin_top = 2131231039;
        public static final int tracker_info_text_view_width = 2131231051;
        public static final int tracker_margin_side = 2131230775;
        public static final int tracker_separator_margin_top = 2131231038;
        public static final int tracker_state_message_extra_margin_top = 2131230778;
        public static final int tracker_state_message_margin_top = 2131231040;
        public static final int tracker_tracking_info_text_size = 2131230781;
        public static final int tracker_tracking_state_extra_text_size = 2131230780;
        public static final int tracker_tracking_state_text_size = 2131230779;
        public static final int tracker_vertical_margin = 2131230776;
        public static final int tracker_view_low_res_margin_top = 2131230777;
        public static final int tv_card_entry_info_text_size = 2131230906;
        public static final int tv_desc_padding_horizontal = 2131230833;
        public static final int tv_desc_padding_verticle = 2131230832;
        public static final int tv_guide_channel_logo_height = 2131230905;
        public static final int tv_guide_channel_logo_max_width = 2131230904;
        public static final int tweet_image_margin_top = 2131230849;
        public static final int tweet_image_side = 2131230848;
        public static final int tweet_margin_bottom = 2131230852;
        public static final int tweet_margin_side = 2131230847;
        public static final int tweet_minimum_height = 2131230850;
        public static final int tweet_text_size = 2131230854;
        public static final int tweet_time_size = 2131230855;
        public static final int tweet_user_margin_top = 2131230851;
        public static final int tweet_user_size = 2131230853;
        public static final int tweets_button_height = 2131230856;
        public static final int tweets_max_width = 2131230857;
        public static final int vertical_separator_horizontal_margin = 2131230950;
        public static final int view_margin_side = 2131230938;
        public static final int view_plus_headline_margin_left = 2131230952;

        static {
            generic_top_margin = 2131230753;
        }
    };

    /**
     * Class containing references to all color resources.
     */
    public static final class color {
        public static final int account_disabled_text_color = 2131296298;
        public static final int application_background_color = 2131296271;
        public static final int black_transparent_background_dark = 2131296264;
        public static final int black_transparent_background_default_tab = 2131296265;
        public static final int black_transparent_background_light = 2131296263;
        public static final int black_transparent_background_selected_tab = 2131296266;
        public static final int com_facebook_blue = 2131296258;
        public static final int com_facebook_loginview_text_color = 2131296262;
        public static final int com_facebook_picker_search_bar_background = 2131296256;
        public static final int com_facebook_picker_search_bar_text = 2131296257;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131296260;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 2131296259;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131296261;
        public static final int countdown_almost_over = 2131296277;
        public static final int drawer_background_color = 2131296274;
        public static final int drawer_color_pressed = 2131296275;
        public static final int drawer_color_selected = 2131296276;
        public static final int facebook_button_color = 2131296296;
        public static final int facebook_button_disabled_color = 2131296297;
        public static final int light_gray = 2131296278;
        public static final int list_divider = 2131296273;
        public static final int med_gray = 2131296279;
        public static final int notification_background = 2131296280;
        public static final int notification_stripe = 2131296282;
        public static final int notification_text = 2131296281;
        public static final int now_watching_text_color = 2131296283;
        public static final int profile_day_night_scrollbar_bg = 2131296295;
        public static final int profile_day_night_scrollbar_fg = 2131296294;
        public static final int profile_frame_title_color = 2131296286;
        public static final int profile_name_color = 2131296284;
        public static final int profile_picture_circle_color = 2131296285;
        public static final int profile_top_genres_number_color = 2131296287;
        public static final int profile_top_genres_scrollbar_bg = 2131296288;
        public static final int profile_top_genres_scrollbar_fg_item1 = 2131296289;
        public static final int profile_top_genres_scrollbar_fg_item2 = 2131296290;
        public static final int profile_top_genres_scrollbar_fg_item3 = 2131296291;
        public static final int profile_top_genres_scrollbar_fg_item4 = 2131296292;
        public static final int profile_top_genres_scrollbar_fg_item5 = 2131296293;
        public static final int separator = 2131296272;
        public static final int text_grey1 = 2131296268;
        public static final int text_grey2 = 2131296269;
        public static final int text_white = 2131296267;
        public static final int text_yellow = 2131296270;
    };

    /**
     * Class containing references to all boolean resources.
     */
    public static final class bool {
        public static final int ga_anonymizeIp = 2131492866;
        public static final int ga_autoActivityTracking = 2131492867;
        public static final int ga_reportUncaughtExceptions = 2131492865;
        public static final int is_tablet;
        public static final int show_advice_of_charge = 2131492868;

        static {
            is_tablet = 2131492864;
        }
    };

    /**
     * Class containing references to all attr resources.
     */
    public static final class attr {
        public static final int alignmentMode = 2130771992;
        public static final int color = 2130772001;
        public static final int columnCount = 2130771990;
        public static final int columnOrderPreserved = 2130771994;
        public static final int confirm_logout = 2130771980;
        public static final int done_button_background = 2130771974;
        public static final int done_button_text = 2130771972;
        public static final int extra_fields = 2130771969;
        public static final int fetch_user_info = 2130771981;
        public static final int is_cropped = 2130771985;
        public static final int layout_column = 2130771997;
        public static final int layout_columnSpan = 2130771998;
        public static final int layout_gravity = 2130771999;
        public static final int layout_row = 2130771995;
        public static final int layout_rowSpan = 2130771996;
        public static final int login_text = 2130771982;
        public static final int logout_text = 2130771983;
        public static final int multi_select = 2130771975;
        public static final int orientation = 2130771988;
        public static final int presentationStyle = 2130771986;
        public static final int preset_size = 2130771984;
        public static final int radius = 2130772000;
        public static final int radius_in_meters = 2130771976;
        public static final int results_limit = 2130771977;
        public static final int rowCount = 2130771989;
        public static final int rowOrderPreserved = 2130771993;
        public static final int search_text = 2130771978;
        public static final int show_pictures = 2130771968;
        public static final int show_search_box = 2130771979;
        public static final int show_title_bar = 2130771970;
        public static final int stroke_width = 2130772002;
        public static final int title_bar_background = 2130771973;
        public static final int title_text = 2130771971;
        public static final int useDefaultMargins = 2130771991;
        public static final int viewId = 2130771987;
    };

    /**
     * Class containing references to all animator resources.
     */
    public static final class animator {
        public static final int fade_in_fade_out = 2131034112;
        public static final int slide_in_left = 2131034113;
        public static final int slide_in_right = 2131034114;
        public static final int slide_out_left = 2131034115;
        public static final int slide_out_right = 2131034116;
    };

    /**
     * Class containing references to all anim resources.
     */
    public static final class anim {
        public static final int notification_popup_hide = 2130968576;
        public static final int notification_popup_show = 2130968577;
        public static final int queue_add = 2130968578;
    };
}
