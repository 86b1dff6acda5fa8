/*
 * Loads a document URL through LoadUrlViewModel and shows its pages as bitmaps. PDFViewer starts a
 * load whenever url changes and collects uiState. It then shows one of three things: an error
 * toast followed by onClose, a progress spinner, or ShowPDF once images exist. When it leaves
 * composition it calls loadUrl(null). ShowPDF accumulates transform gestures and hands the bitmaps
 * to PdfPagesContent. ZoomableLazyColumn is a standalone lazy list that pinch and pan move as one
 * layer.
 */
package app.di

import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun ZoomableLazyColumn(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: LazyListScope.() -> Unit,
) {
    // Zoom multiplies across gestures with no clamp: two pinches of 1.5 and 2.0 give 3.0.
    var scale by remember { mutableStateOf(1f) }
    // Pan deltas add up in pixels and are not divided by the current scale.
    var offset by remember { mutableStateOf(Offset.Zero) }
    val lazyListState = rememberLazyListState()

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Pinch-to-zoom and pan applied to the whole list
        LazyColumn(
            modifier = Modifier
                .pointerInput(Unit) {
                    // pointerInput(Unit) sets the detector up once; it writes through the
                    // delegated states, so later recompositions see the new values.
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale *= zoom
                        offset += pan
                    }
                }
                .graphicsLayer {
                    // The layer scales about its centre at draw time, so the list's measured
                    // layout and item sizes stay unchanged.
                    scaleX = scale
                    scaleY = scale
                    translationX = offset.x
                    translationY = offset.y
                },
            state = lazyListState,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            content = content,
        )
    }
}

@Composable
fun PDFViewer(
    modifier: Modifier = Modifier,
    url: String,
    verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(8.dp),
    onError: () -> Unit,
    onClose: () -> Unit,
    scale: Float,
) {
    val viewModel: LoadUrlViewModel = viewModel()

    // Keyed on url: a new url cancels the running block and loads again, while recompositions with
    // the same url do not reload.
    LaunchedEffect(key1 = url, block = {
        viewModel.loadUrl(url)
    })

    // Each uiState emission recomposes this function and re-selects the branch below.
    val state by viewModel.uiState.collectAsState()

    BackHandlerView { onClose() }

    Box(
        modifier = modifier
            .background(Color.BrowserHeaderDefault)
            .fillMaxWidth()
    ) {
        // Error is checked before loading and images, so it wins when several flags are set; with
        // no error, no loading and no images, only the background is drawn.
        if (state.isError) {
            Toast.makeText(
                LocalContext.current,
                "Не удалось загрузить документ, попробуйте ещё раз.",
                Toast.LENGTH_SHORT,
            ).show()
            // Closing is requested in the same composition pass that shows the toast.
            onClose()
        } else if (state.isLoading) {
            // Progress is shown as determinate, driven by state.progress; its colour is the
            // partner's themed button colour.
            CircularProgressIndicator(
                progress = state.progress,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(44.dp),
                color = Color(ColorResolver.resolveColor(LocalContext.current, null)),
                strokeCap = StrokeCap.Butt,
            )
        } else if (state.images.isNotEmpty()) {
            // Images are passed as a lambda that reads state.images, rather than as the list
            // itself.
            ShowPDF(
                modifier = Modifier,
                imagesProvider = { state.images },
                url = url,
                verticalArrangement = verticalArrangement,
                scale = scale
            )
        }
    }

    // Keyed on Unit, so the dispose block runs only when PDFViewer leaves composition, not when
    // url changes.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.loadUrl(null)
        }
    }
}

@Composable
fun ShowPDF(modifier: Modifier = Modifier,imagesProvider:()->List<Bitmap>,url: String,verticalArrangement: Arrangement.Vertical,scale: Float){
    // Gesture state
    var zoom by remember { mutableStateOf(1f) }
    // Offsets add pan deltas, and rotation adds the per-event rotation in degrees.
    var offsetX by remember { mutableStateOf(0f) }
    var offsetY by remember { mutableStateOf(0f) }
    var rotation by remember { mutableStateOf(0f) }

    val context = LocalContext.current

    // The provider is read once per provider instance and held in a MutableState; a new list shows
    // only when the provider key changes.
    val images = remember(imagesProvider) { mutableStateOf(imagesProvider()) }

    BoxWithConstraints(
        modifier = modifier.pointerInput(Unit) {
            detectTransformGestures { _, pan, gestureZoom, gestureRotation ->
                zoom *= gestureZoom
                offsetX += pan.x
                offsetY += pan.y
                rotation += gestureRotation
            }
        }
    ) {
        // PdfPagesContent builds the page content from the state holder, url and context, and it
        // runs with this BoxWithConstraintsScope as receiver.
        PdfPagesContent(verticalArrangement, images, url, context).invoke(this)
    }
}
@Composable
fun BackHandlerView(function: () -> Unit) {
    // Exceptions thrown synchronously while emitting the AndroidView are caught here and dropped.
    runCatching {
        AndroidView(
            modifier = Modifier.wrapContentSize(),
            factory = remember(function) { WebViewFactory(function) }
        )
    }
}
