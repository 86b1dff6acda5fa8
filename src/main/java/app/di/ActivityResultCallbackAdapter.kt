/*
 * Wraps an ActivityResultHandler function as an ActivityResultCallback that forwards each result
 * to it; two adapters are equal and hash alike when they wrap the same function.
 */
package app.di

import androidx.activity.result.ActivityResultCallback
import kotlin.jvm.internal.FunctionAdapter

class ActivityResultCallbackAdapter(function: ActivityResultHandler) : ActivityResultCallback<Any?>, FunctionAdapter {
    private val callback: Function1<Any?, Unit> = function

    override fun getFunctionDelegate(): Function<*> {
        return callback
    }

    override fun equals(other: Any?): Boolean {
        // Any callback that is also a FunctionAdapter qualifies, so adapters of other classes
        // compare by delegate too.
        return if (other is ActivityResultCallback<*> && other is FunctionAdapter)
            getFunctionDelegate() == other.getFunctionDelegate() else false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun onActivityResult(result: Any?) {
        callback.invoke(result)
    }
}
