package com.dratavo.editor.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.dratavo.common_uses.NewMessage;
import com.dratavo.common_uses.WsEvent;
import com.dratavo.editor.SaveMessage;
import com.dratavo.editor.activity.container.PagesComponentContainer;
import com.dratavo.editor.activity.container.WsConnectedData;
import com.dratavo.editor.activity.ws.DocumentState;
import com.dratavo.editor.activity.ws.DoneDialogType;
import com.dratavo.editor.activity.ws.EditorState;
import com.dratavo.editor.model.PdfDocument;
import com.dratavo.editor.pages_list.ProjectProvider;
import com.dratavo.editor.widget.widget.newtool.Tool;
import com.dratavo.protocol.Auth3;
import com.dratavo.protocol.Operation;

import java.util.List;

import io.reactivex.subjects.BehaviorSubject;

/**
 * What the editor screen asks of its view model.
 */
public interface EditorViewModel extends ProjectProvider, SaveMessage {
    BehaviorSubject<Boolean> getLoadingBehaviourSubject();

    BehaviorSubject<EditorState> getEditorStateBehaviorSubject();

    LiveData<String> getErrorLiveData();

    LiveData<Object> getShowLoginActivity();

    LiveData<Object> getShowFinishDialogLiveData();

    LiveData<Object> getShowContactSupportDialogLiveData();

    LiveData<Object> getFinishActivityLiveData();

    LiveData<Object> getOnEventConnectionDestroyedLiveData();

    LiveData<Object> getFinishAfterDestroyedConnectionLiveData();

    LiveData<DocumentState> getInitEditorLiveData();

    LiveData<WsConnectedData> getOnWSConnectedLiveData();

    LiveData<WsEvent> getWsEventLiveData();

    LiveData<DoneDialogType> getDoneDialogLiveData();

    LiveData<PagesComponentContainer> getPagesComponentStateLiveData();

    LiveData<EditorActivityV2.AfterOperationsSyncActions> getAfterOperationsSyncActionLiveData();

    void setSaveMessage(SaveMessage saveMessage);

    void setEditorState(EditorState state);

    PdfDocument getCurrentDocument();

    List<Tool> getTools();

    Tool getFocusedToolFromSavedState();

    boolean isOperationsUnavailable(Tool tool);

    boolean isSignOnly();

    boolean isOnlyFallibleToolAvailable();

    boolean isReadOnly();

    boolean isS2S();

    void disposeCurrentProjectInitialization();

    void killServerAndUnbind();

    void declineS2SAndDisconnect(String reason, boolean clearData);

    void disconnectAndSave();

    void sendTextMessage(NewMessage message);

    void receiveAccess();

    void disconnect(boolean isS2SCompleted, boolean needDisableS2S);

    void terminate();

    void connect(Context context);

    void onErrorDialog();

    void showDoneDialog();

    void saveInstanceState(PagesComponentContainer pagesComponentContainer, Bundle outState);

    void restoreInstanceState(Bundle savedInstanceState);

    void eraseSubscriptions(LifecycleOwner owner, boolean isFinishing);

    void convertInitialToolsToOperations(List<Operation> initReceivedOperations, List<Tool> tools,
                                         Auth3 authProperties, NewMessage.Destroy provideDestroy);

    void saveOperationsAndConnectSocket(Context context);

    void saveOperationsConnectSocketShowDoneDialog(Context context);

    void eventConnectionDestroyed(Object o);
}
