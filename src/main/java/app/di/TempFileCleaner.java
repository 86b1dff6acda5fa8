/*
 * Runs when a disposable effect leaves composition. It schedules the view model's file for
 * deletion when the JVM exits, not immediately. It then resets the state to LoadState.DEFAULT and
 * clears both the loaded and loading flags.
 */
package app.di;

import androidx.compose.runtime.DisposableEffectResult;
import java.io.File;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class TempFileCleaner implements DisposableEffectResult {
    public final ElkViewModel holder;

    public TempFileCleaner(ElkViewModel elkViewModel) {
        this.holder = elkViewModel;
    }

    @Override
    public final void dispose() {
        ElkViewModel elkViewModel = this.holder;
        File file = elkViewModel.file;
        if (file != null) {
            file.deleteOnExit();
        }
        MutableStateFlow mutableStateFlow = elkViewModel.state;
        Object value;
        // The compareAndSet loop retries whenever another update lands between the read and the
        // write, so the reset is never lost.
        do {
            value = mutableStateFlow.getValue();
        } while (!mutableStateFlow.compareAndSet(value, LoadState.DEFAULT));
        elkViewModel.isLoadedChild = false;
        elkViewModel.isLoading = false;
    }
}
