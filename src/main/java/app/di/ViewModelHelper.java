/*
 * Remembers a MutableState holding a resolved view model across recompositions. The first
 * composition resolves the model from the owner's ViewModelStore and stores the state in the
 * composer's slot. Later compositions return the stored state without resolving again.
 */
package app.di;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.reflect.KClass;

public abstract class ViewModelHelper {
    public static MutableState rememberViewModel(ViewModelStoreOwner viewModelStoreOwner, KClass kClass, String str, SnapshotMutationPolicy viewModelArgs, int i, Object obj, Composer composer) {
        Object rememberedValue = composer.rememberedValue();
        // Composer.Empty marks an unset slot; any other stored value is cast back to the earlier
        // MutableState.
        if (rememberedValue != Composer.Companion.getEmpty()) {
            return (MutableState) rememberedValue;
        }
        MutableState createViewModel = SnapshotStateKt.mutableStateOf(
            ViewModelResolver.INSTANCE.resolve(kClass, viewModelStoreOwner.getViewModelStore(), str),
            (i & 2) != 0 ? SnapshotStateKt.structuralEqualityPolicy() : viewModelArgs);
        composer.updateRememberedValue(createViewModel);
        return createViewModel;
    }
}
