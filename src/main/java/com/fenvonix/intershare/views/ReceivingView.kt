/*
 * Shows one incoming transfer from a ConnectionRequest as a full-screen Compose page. The Scaffold
 * body stacks three Columns that Compose draws over one another: a background gradient, the sender
 * and file details with a status line, and a bottom action button. Each of the three reads
 * progress.state separately and picks its own branch, so a new state recomposes all three layers
 * together. Every exit from the page goes through the NavController, and only the Receiving branch
 * also acts on the request itself by cancelling it.
 */
package com.fenvonix.intershare.views

import android.app.DownloadManager
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LargeTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import com.fenvonix.intershare.R
import com.fenvonix.intershare.ReceiveProgress
import com.fenvonix.intershare.toHumanReadableSize
import com.fenvonix.intershare_sdk.ConnectionRequest
import com.fenvonix.intershare_sdk.ReceiveProgressState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Takes the current ReceiveProgress and the request being received; request may be null, and each
 * use below reads it with a safe call.
 */
@Composable
fun ReceiveContentView(
    progress: ReceiveProgress,
    navController: NavController,
    request: ConnectionRequest?
) {
    // Captured here because the "open file" click handler runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    // remember has no keys, so intent and device keep the values from the first composition even
    // if a different request is passed in later.
    val intent = remember { request?.fileTransferIntent }
    val device = remember { request?.sender }

    // Always enabled, so the system back gesture pops this page instead of running any default
    // back handling.
    BackHandler(true) {
        navController.popBackStack()
    }

    // The transparent background and zIndex(2f) let this page sit above sibling content while the
    // gradient layer below stays visible.
    Scaffold(
        modifier = Modifier
            .background(Color.Transparent)
            .zIndex(2f),
        topBar = {
            LargeTopAppBar(
                title = { Text(text = "") },
                navigationIcon = {
                    if (navController.previousBackStackEntry != null) {
                        // The arrow only appears when there is an entry to return to; navigateUp
                        // then leaves this page the same way the back gesture does.
                        IconButton(onClick = {
                            navController.navigateUp()
                        }) {
                            Icon(
                                painter = painterResource(id = R.drawable.ic_arrow_back),
                                contentDescription = stringResource(R.string.back)
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = MaterialTheme.colorScheme.secondary,
                ),
            )
        },
        content = { innerPadding ->
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ){
                // Background layer: its height follows the transfer state, and any state not
                // listed here draws no gradient at all.
                when (val state = progress.state) {
                    is ReceiveProgressState.Receiving -> {
                        // Grows with the transfer. state.progress is treated as a fraction, so on
                        // an 800dp-tall screen a progress of 0.42 gives a 336dp gradient.
                        DynamicBackgroundGradient(
                            height = (LocalConfiguration.current.screenHeightDp.dp).times(state.progress.toFloat()),
                            colors = DynamicBackgroundGradientColors.Receive
                        )
                    }

                    is ReceiveProgressState.Extracting, ReceiveProgressState.Finished -> {
                        // Finished is matched here by equality rather than by type, unlike the
                        // status and button blocks below, which use is for it. Both Extracting and
                        // Finished fill the whole screen height.
                        DynamicBackgroundGradient(
                            height = LocalConfiguration.current.screenHeightDp.dp,
                            colors = DynamicBackgroundGradientColors.Receive
                        )
                    }

                    is ReceiveProgressState.Cancelled -> {
                        // A cancelled transfer fills the whole screen with the error colours
                        // instead of the receive colours.
                        DynamicBackgroundGradient(
                            height = LocalConfiguration.current.screenHeightDp.dp,
                            colors = DynamicBackgroundGradientColors.Error
                        )
                    }

                    else -> {}
                }
            }

            Column(
                modifier = Modifier
                    .padding(
                        start = 20.dp,
                        top = innerPadding.calculateTopPadding() - 10.dp,
                        end = 20.dp,
                        bottom = innerPadding.calculateBottomPadding()
                    )
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The negative 10dp in the top padding above pulls this details column slightly up
                // into the app bar's area. The sender name comes from the device remembered at
                // first composition.
                Text(
                    text = "From ${device?.name}",
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 30.dp
                        )
                        .alpha(0.7f),
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold
                )

                // Card background is the surface container colour at 40% alpha, so the gradient
                // behind it shows through.
                Card(
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 50.dp
                        )
                        .fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 0.4f)
                    )
                ) {
                    // Shows the single file name when the intent has one; otherwise it falls back
                    // to the file count.
                    Text(
                        text = intent?.fileName ?: "${intent?.fileCount} files",
                        modifier = Modifier
                            .padding(
                                start = 20.dp,
                                top = 20.dp,
                                end = 20.dp,
                                bottom = 0.dp
                            ),
                        style = TextStyle(
                            fontWeight = FontWeight.Bold,
                            lineBreak = LineBreak.Paragraph
                        ),
                    )

                    // Reads the size straight from request rather than from the remembered intent,
                    // so this line follows the current request.
                    Text(
                        text = "Size: ${toHumanReadableSize(request?.fileTransferIntent?.fileSize)}",
                        modifier = Modifier
                            .padding(20.dp)
                            .alpha(0.6f),
                        style = TextStyle(
                            fontWeight = FontWeight.Bold,
                            lineBreak = LineBreak.Paragraph
                        ),
                    )
                }

                // Status line under the card: a percentage, a fixed word, or a spinner, chosen by
                // the same state as the other layers.
                when(val state = progress.state) {
                    is ReceiveProgressState.Receiving -> {
                        // Scales the fraction to a whole percentage; "%.0f" rounds with no
                        // decimals, so a progress of 0.426 is shown as "43%".
                        Text(
                            text = "${String.format("%.0f", state.progress.toFloat() * 100)}%",
                            modifier = Modifier
                                .fillMaxWidth(),
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.Center
                        )
                    }

                    is ReceiveProgressState.Extracting -> {
                        // Extracting has no number to show, so a fixed label takes the place of
                        // the percentage.
                        Text(
                            text = "Extracting...",
                            modifier = Modifier
                                .fillMaxWidth(),
                            fontSize = 30.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.Center
                        )
                    }

                    is ReceiveProgressState.Finished -> {
                        Text(
                            text = "Finished",
                            modifier = Modifier
                                .fillMaxWidth(),
                            fontSize = 30.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.Center
                        )
                    }

                    is ReceiveProgressState.Cancelled -> {
                        // Red text matches the error gradient drawn behind it for the same state.
                        Text(
                            text = "Cancelled",
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Color.Red,
                            fontSize = 30.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            textAlign = TextAlign.Center
                        )
                    }

                    else -> {
                        // Any state not listed above shows an indeterminate spinner. The padding
                        // around the spinner reserves space where the status text would otherwise
                        // be.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.padding(
                                    PaddingValues(
                                        top = 20.dp,
                                        bottom = 45.dp
                                    )
                                ),
                                color = MaterialTheme.colorScheme.secondary,
                                trackColor = MaterialTheme.colorScheme.surfaceVariant,
                            )
                        }
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Button layer: fillMaxSize with Arrangement.Bottom pins a single full-width
                // button to the foot of the screen, and its action depends on the state.
                when (val state = progress.state) {
                    is ReceiveProgressState.Receiving -> {
                        // Cancel is offered only while bytes are still arriving.
                        FilledTonalButton(
                            onClick = {
                                CoroutineScope(Dispatchers.Default).launch {
                                    // Runs in a new CoroutineScope on Dispatchers.Default that is
                                    // not tied to this composable. The cancel call therefore runs
                                    // off the main thread and keeps going after popBackStack
                                    // removes the page.
                                    request?.cancel()
                                }

                                navController.popBackStack()
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp),
                            colors = ButtonDefaults.filledTonalButtonColors(
                                containerColor = Color(0xFFEF5350)
                            )
                        ) {
                            Text(stringResource(R.string.cancel))
                        }
                    }

                    is ReceiveProgressState.Finished -> {
                        // Opens the system Downloads screen through the DownloadManager view
                        // action, then closes this page. No specific received file is passed to
                        // that screen.
                        FilledTonalButton(
                            onClick = {
                                context.startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
                                navController.popBackStack()
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp),
                        ) {
                            Text(stringResource(R.string.open_file))
                        }
                    }

                    else -> {
                        // Extracting, Cancelled and any other state only offer Close, which pops
                        // this page without touching the request.
                        FilledTonalButton(
                            onClick = {
                                navController.popBackStack()
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp),
                        ) {
                            Text(stringResource(R.string.close))
                        }
                    }
                }
            }
        }
    )
}
