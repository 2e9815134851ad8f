package app.layout

/**
 * 显示范围
 */
enum class ShowScope {
    /**
     * 当前 activity 显示
     */
    CURRENT_ACTIVITY,

    /**
     * 当前 App 在前台时显示
     */
    FOREGROUND,
    /**
     * 当前 App 在后台时显示
     */
    BACKGROUND,

    /**
     * 不管任何时间都显示
     */
    ALL_TIME
}
