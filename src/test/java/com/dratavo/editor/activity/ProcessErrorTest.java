/*
 * Sends seven kinds of Throwable through processError of one AbsEditorViewModel and records what
 * its error and contact-support LiveData emit. The main looper is idled after each error so every
 * value arrives in order. Expected are one contact-support emission, nothing for a 401, bare or
 * wrapped, or a SilentException, and four messages in order.
 */
package com.dratavo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.SavedStateHandle;

import com.dratavo.common_uses.exception.NetworkError;
import com.dratavo.common_uses.exception.SilentException;
import com.dratavo.common_uses.mvp_base.exception.TextException;
import com.dratavo.editor2.EditorViewModelImpl;
import com.dratavo.editor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's error paths (processError with ErrorHandler): what reaches the user for each kind
 * of error.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessErrorTest {

    @Test
    public void errorsReachTheUserByTheirKind() {
        AbsEditorViewModel viewModel = new EditorViewModelImpl("1", null, "7", null, new SavedStateHandle());
        List<String> errors = new ArrayList<>();
        List<Object> contactSupport = new ArrayList<>();
        viewModel.getErrorLiveData().observeForever(errors::add);
        viewModel.getShowContactSupportDialogLiveData().observeForever(contactSupport::add);

        for (Throwable error : new Throwable[]{
                new NetworkError(500, "Internal error"),
                // 401 (also when it comes wrapped) and silent errors show nothing
                new RuntimeException(new NetworkError(401, "Session expired")),
                new SilentException("ignored"),
                new NetworkError(404, "Not found"),
                new ConnectException("refused"),
                new TextException("Bad file"),
                new IllegalStateException("Broken")}) {
            viewModel.processError(error);
            // Idling after each call delivers any value posted to the main thread before the next
            // error is processed.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The single contact-support emission comes from these errors while adding no text; the
        // 500 message is not among the four strings.
        assertEquals(1, contactSupport.size());
        assertEquals(Arrays.asList("Not found",
                RuntimeEnvironment.getApplication().getString(R.string.socket_connection_error),
                "Bad file", "Broken"), errors);
    }
}
