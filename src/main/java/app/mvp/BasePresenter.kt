package app.mvp

/**
 * Holds the presenter's view until the screen goes away; callbacks that arrive later find null.
 */
open class BasePresenter<V>(view: V) {
    var view: V? = view
        protected set

    fun detach() {
        view = null
    }
}
