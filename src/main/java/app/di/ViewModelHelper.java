package app.di;

import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.reflect.KClass;
import runtime.ComposeStates;
import runtime.Composer;
import runtime.MutableState;
import runtime.ViewModelArgs;

/**
 * Composable helper that builds a view model state and records it in the composer.
 */
public abstract class ViewModelHelper {
    /**
     * The view model is created in the owner's ViewModelStore under the key str, so the same owner
     * and key give the store's existing entry.
     */
    public static MutableState rememberViewModel(ViewModelStoreOwner viewModelStoreOwner, KClass kClass, String str, ViewModelArgs viewModelArgs, int i, Object obj, Composer composer) {
        MutableState createViewModel = ComposeStates.createViewModel(
            ViewModelFactory.create(kClass, viewModelStoreOwner.getViewModelStore(), str),
            viewModelArgs, i, obj);
        // Stores the state as the remembered value, so later recompositions can read it back from
        // the composer.
        composer.updateRememberedValue(createViewModel);
        return createViewModel;
    }
}
