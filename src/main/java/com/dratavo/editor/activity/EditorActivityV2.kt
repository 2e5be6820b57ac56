/*
 * Hosts the document editor screen by wiring an EditorViewModel's LiveData and Rx subjects to a
 * PagesComponentController and a BarsController that does the toolbar and bottom-bar work.
 * onCreate must create the view model first, then build both controllers, then subscribe to data,
 * so every observer finds its controllers in place. Work that touches pages, such as applying page
 * state or focusing the first unfilled tool, is queued in a PostOperationsDispatcher and released
 * only when onEditorReady subscribes it, which happens after ComponentObserverImpl has counted two
 * ready() calls. The state field mirrors the view model's EditorState stream and drives the
 * offline headers, help and toolbar availability, the done-dialog choice and reconnect behaviour.
 * Dialog button callbacks arrive through onClickPositive and onNegativeClick, keyed by dialog id,
 * and end in results, saving, disconnecting or finishing.
 */
package com.dratavo.editor.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.dratavo.common_uses.EditorInterface
import com.dratavo.common_uses.NewMessage
import com.dratavo.common_uses.WsEvent
import com.dratavo.common_uses.data.UserDataPreferenceHelper
import com.dratavo.common_uses.data.entity.LoginResponse
import com.dratavo.common_uses.dialog.BaseDialogFragment
import com.dratavo.common_uses.dialog.DialogFactory
import com.dratavo.common_uses.mvp_base.BaseActivity
import com.dratavo.common_uses.mvp_base.BaseLoadingView
import com.dratavo.common_uses.tools.DefaultsSetting
import com.dratavo.common_uses.tools.Operation
import com.dratavo.common_uses.tools.PreventDoubleClickListener
import com.dratavo.common_uses.utils.KeyboardUtils
import com.dratavo.common_uses.utils.RateBoxUtils
import com.dratavo.editor.SaveMessage
import com.dratavo.editor.activity.container.WsConnectedData
import com.dratavo.editor.activity.helper.BarsController
import com.dratavo.editor.activity.helper.PagesComponentController
import com.dratavo.editor.activity.observer.ComponentObserver
import com.dratavo.editor.activity.utils.PostOperationsDispatcher
import com.dratavo.editor.activity.ws.DocumentState
import com.dratavo.editor.activity.ws.DoneDialogType
import com.dratavo.editor.activity.ws.EditorState
import com.dratavo.editor.fragment.AccessDeniedDialog
import com.dratavo.editor.fragment.L2FDialogFragment
import com.dratavo.editor.model.PdfDocument
import com.dratavo.editor.todo.TodoView
import com.dratavo.editor.toolbar.ToolbarItem
import com.dratavo.editor.utils.EditorDialogFactory
import com.dratavo.editor.utils.OnNextObserver
import com.dratavo.editor.utils.dialogs.TextSettingsDialogFragment
import com.dratavo.editor.widget.pagelayout.ZoomHolder
import com.dratavo.editor.widget.widget.newtool.DefaultsSettingsHelper
import com.dratavo.editor.widget.widget.newtool.TextSelectionListener
import com.dratavo.editor.widget.widget.newtool.Tool
import com.dratavo.editor.widget.widget.tool.TextProperties
import com.dratavo.editor2.R

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.ReplaySubject

import java.io.File
import java.util.Calendar

/**
 * Base activity of the Editor.
 * Document handling is delegated to [EditorViewModel].
 */
abstract class EditorActivityV2 : BaseActivity(), BaseLoadingView, SaveMessage,
    View.OnLongClickListener, DocumentActivityHost,
    TextSettingsDialogFragment.ActivityCallback,
    TodoView.TodoDataProvider, TextSelectionListener {

    /**
     * Holds the first-time offline dialog subscriptions and is disposed in onDestroy.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Assigned in onCreate before anything else reads it, so every getter that delegates here
     * throws if it is used earlier.
     */
    protected lateinit var viewModel: EditorViewModel
    /**
     * One instance is shared by the pages controller build and every bars controller init, so
     * their ready() calls add to the same counter.
     */
    private val componentObserverImpl = ComponentObserverImpl()

    /**
     * Set only by initDoneDialogRunnable and posted from onWSConnected; the runnable clears this
     * field when it runs, so each arming shows the done dialog at most once.
     */
    private var showDoneDialogRunnable: Runnable? = null

    /**
     * Becomes true in onEditorReady; onBackPressed asks for the done dialog only after that.
     */
    var isEditorReady: Boolean = false
    /**
     * Set to true just before control is handed to the application's help or done flow.
     */
    private var onOpenedOtherActivity: Boolean = false
    /**
     * Forced to false when the activity is restored from a saved bundle.
     */
    private var toolbarAnimationEnabled: Boolean = false
    /**
     * Last EditorState received from the view model, starting as ONLINE; isOnline and
     * hasInternetConnection read only this field.
     */
    private var state = EditorState.ONLINE
    /**
     * False until the first onPostResume completes, so the initial resume does not reconnect and
     * only later resumes do.
     */
    private var canReconnect = false

    private lateinit var pagesComponentController: PagesComponentController
    private lateinit var barsController: BarsController
    /**
     * Read once in onCreate; other methods re-read user data from UserDataPreferenceHelper
     * instead.
     */
    private var userData: LoginResponse? = null

    /**
     * The header views below are looked up in onCreate and may be null, so most uses check them
     * first.
     */
    private var offlineModeRelativeLayout: RelativeLayout? = null
    private var onlineAvailableTextView: TextView? = null
    private var tryConnectTextView: TextView? = null
    private var connectedRelativeLayout: RelativeLayout? = null
    private var helpView: FrameLayout? = null
    /**
     * Saved into and restored from the bundle, so a rotation does not move focus to the first
     * unfilled tool again.
     */
    private var isToolWasFocused = false

    /**
     * Queues runnables with a priority and runs them only once subscribe() is called in
     * onEditorReady.
     */
    private val postOperationsDispatcher: PostOperationsDispatcher
            = PostOperationsDispatcher()

    /**
     * These ids are filled by subclasses; getCurrentUserId and saveDoneDialogClickActionAndFinish
     * throw if clientId or projectId is still null.
     */
    protected var clientId: String? = null
    protected var projectId: String? = null
    protected var systemId: String? = null
    protected var projectJson: String? = null

    /**
     * A replay subject, so a subscriber added after a page has loaded still receives the earlier
     * emissions.
     */
    protected val onPageLoadedReplaySubject: ReplaySubject<Boolean> = ReplaySubject.create()

    override val currentItem: ToolbarItem?
        get() = barsController.currentItem

    override val tools: List<Tool>?
        get() = viewModel.tools

    /**
     * Null while no overlay view exists; otherwise holds the overlay's corrected width and height.
     */
    override val overlaySizes: Point?
        get() =
            if (pagesComponentController.currentOverlayView != null) {
                Point(
                    pagesComponentController.currentOverlayView!!.getCorrectWidth(),
                    pagesComponentController.currentOverlayView!!.getCorrectHeight()
                )
            } else null

    /**
     * Operations kept locally since the socket last connected.
     */
    protected var offlineOperationsCount = 0
        /**
         * Only saveCounter changes the count: saveMessage raises it by one and onWSConnected
         * resets it to 0.
         */
        private set

    private fun saveCounter(count: Int) {
        offlineOperationsCount = count
    }

    /**
     * Hook run each time the view model's showLoginActivity LiveData fires.
     */
    open fun onShowLogin() {
        // do nothing
    }

    override val focusedTool: Tool?
        get() {
            // Without an overlay view, for example before pages are rebuilt after rotation, the
            // focused tool comes from the view model's saved state instead of the live overlay.
            return if (pagesComponentController.currentOverlayView == null) {
                viewModel.getFocusedToolFromSavedState()
            } else pagesComponentController.currentOverlayView!!.getCurrentTool()
        }

    override val hostContext: Context
        get() = this

    override val document: PdfDocument?
        get() = viewModel.getDocument()

    /**
     * When a subclass returns true, onWSConnected re-attaches tools to the overlay and refreshes
     * the adapter.
     */
    open fun shouldAttachTools(): Boolean {
        return false
    }

    override fun isOperationsUnavailable(tool: Tool?): Boolean {
        return viewModel.isOperationsUnavailable(tool)
    }

    override val isSignOnly: Boolean
        get() = viewModel.isSignOnly

    /**
     * Creates the view model for the Editor
     *
     * @param savedInstanceState the saved data
     * @return the view model of the Editor
     */
    abstract fun initViewModel(savedInstanceState: Bundle?): EditorViewModel

    /**
     * Order matters: the layout is set, then the view model is built, then the controllers, then
     * LiveData observers, so that no callback reaches an uninitialised lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.editor_main_v2)

        // A restored bundle keeps the earlier focus flag and turns off toolbar animation; a fresh
        // start clears ZoomHolder instead.
        if (savedInstanceState != null) {
            isToolWasFocused = savedInstanceState.getBoolean(TOOL_FOCUSED_KEY)
            setToolbarAnimationEnabled(false)
        } else {
            ZoomHolder.clear()
        }

        // Subclasses build the view model and may read the saved bundle while doing so.
        viewModel = initViewModel(savedInstanceState)
        viewModel.setSaveMessage(this)

        // The view model's loading flag toggles the loading view: true shows it and false
        // dismisses it.
        viewModel.loadingBehaviourSubject.subscribe(object : OnNextObserver<Boolean>() {
            override fun onNext(value: Boolean) {
                if (value) {
                    showLoading()
                } else {
                    dismissLoading()
                }
            }

        })

        pagesComponentController = PagesComponentController(this)
        // The bars controller is given the pages controller, so the pages controller has to exist
        // first.
        barsController = BarsController(this, pagesComponentController)
        userData = UserDataPreferenceHelper.getInstance(this@EditorActivityV2).getUserData()

        connectedRelativeLayout = findViewById(R.id.connectedContainer)

        offlineModeRelativeLayout = findViewById(R.id.offlineModeRelativeLayout)
        onlineAvailableTextView = findViewById(R.id.onlineAvailableTextView)
        tryConnectTextView = findViewById(R.id.tryConnectTextView)
        // PreventDoubleClickListener wraps the reconnect action so a double tap does not run it
        // twice.
        tryConnectTextView!!.setOnClickListener(PreventDoubleClickListener { tryReconnect() })
        helpView = findViewById(R.id.help)

        // Building passes componentObserverImpl, through which the pages component reports its
        // readiness.
        pagesComponentController.build(viewModel, componentObserverImpl)

        subscribeToData()

        // Initial focus is queued at priority 3 and page state at priority 1;
        // PostOperationsDispatcher decides how the two are ordered once the editor is ready.
        postOperationsDispatcher.add(3) { focusFirstUnfilledFillableTool() }
    }

    /**
     * Subscribes to livedata and observes errors.
     */
    @CallSuper
    open fun subscribeToData() {
        // Each observer is bound to this activity's lifecycle, so events reach it only while the
        // activity is active.
        viewModel.errorLiveData.observe(this) { message -> showCustomDialog(message) }
        viewModel.showLoginActivity.observe(this) { onShowLogin() }
        viewModel.finishActivityLiveData.observe(this) { finish() }
        viewModel.showFinishDialogLiveData.observe(this) { showFinishActivityDialog() }
        viewModel.showContactSupportDialogLiveData.observe(
            this
        ) { showCustomDialog("") }
        viewModel.onEventConnectionDestroyedLiveData.observe(
            this
        ) { next -> onEventConnectionDestroyed(next) }
        viewModel.onWSConnectedLiveData.observe(this) { data -> onWSConnected(data) }
        viewModel.doneDialogLiveData.observe(this) { type -> onDoneDialog(type) }
        viewModel.initEditorLiveData.observe(this) { nextState -> initEditor(nextState) }
        // Page state is not applied at once but deferred through the dispatcher, so it lands only
        // after both components are ready.
        viewModel.pagesComponentStateLiveData.observe(this) { pagesComponentContainer ->
            postOperationsDispatcher.add(1) {
                pagesComponentController.setState(pagesComponentContainer, viewModel)
            }
        }
        viewModel.wsEventLiveData.observe(this) { data -> onEvent(data) }
        // The view model sends an AfterOperationsSyncActions constant, and its doAction calls back
        // into this activity.
        viewModel.afterOperationsSyncActionLiveData.observe(
            this
        ) { operation -> operation.doAction(this) }
        viewModel.finishAfterDestroyedConnectionLiveData.observe(
            this
        ) { eventObject -> finishAfterDestroyedConnection(eventObject) }
        viewModel.editorStateBehaviorSubject
            .subscribe(object : OnNextObserver<EditorState>() {
                override fun onNext(next: EditorState) {
                    // The old state is kept before it is overwritten so handleOfflineHeaders can
                    // detect the CONNECTING to ONLINE change; after that come the headers and tool
                    // availability.
                    val oldState = state
                    state = next
                    checkIsOnline()
                    handleOfflineHeaders(oldState)
                    handleOfflineToolsStatus()
                }
            })
    }

    /**
     * Focuses first fillable tool on the Editor except when it was already focused before.
     * For instance, focus will not be shown during screen rotation or if document is [DocumentState.READ_ONLY].
     */
    private fun focusFirstUnfilledFillableTool() {
        // Runs at most once per saved focus flag and never for read-only documents; the flag is
        // set before navigating.
        if (!isToolWasFocused && !viewModel.isReadOnly) {
            isToolWasFocused = true
            val firstUnfilledTool = viewModel.getDocument().firstUnfilledTool()

            pagesComponentController.goToTool(firstUnfilledTool)
        }
    }

    /**
     * Add post set state operation
     *
     * @param priority operation priority
     */
    override fun addPostOperation(operation: Runnable, priority: Int) {
        postOperationsDispatcher.add(priority, operation)
    }

    /**
     * Goes to Tool
     *
     * @param tool - an instance of [Tool]
     */
    override fun goToTool(tool: Tool?) {
        pagesComponentController.goToTool(tool)
        // Navigation happens even for a null tool, but the bars are only updated for a real one.
        if (tool != null) {
            this.updateBars(tool)
        }
    }

    /**
     * Disconnect from socket and save doc
     */
    open fun saveDraft() {
        viewModel.disconnectAndSave()
    }

    /**
     * Decline s2s
     *
     * @param reason    decline reason
     * @param clearData whether to clear the data
     */
    fun declineS2S(reason: String, clearData: Boolean) {
        viewModel.declineS2SAndDisconnect(reason, clearData)
    }

    open fun clearFocus() {
        if (pagesComponentController.currentOverlayView != null) {
            pagesComponentController.currentOverlayView?.clearFocus()
        }
    }

    /**
     * Returns false when focus moved to a tool on another page, so the toolbar is left as it is.
     */
    override fun needToChangeToolbarOnFocusLost(): Boolean {
        return !pagesComponentController.isToolFromAnotherPage
    }

    override fun onBackPressed() {
        // With the editor ready and no fragment back stack, Back asks the view model for the done
        // dialog; in all other cases it falls through to the default behaviour.
        if (isEditorReady && supportFragmentManager.backStackEntryCount == 0) {
            viewModel.showDoneDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Hides the offline header first, then saves pending operations and reconnects.
     */
    private fun tryReconnect() {
        setOfflineModeVisibility(View.GONE)
        saveOperationsAndConnectSocket()
    }

    override fun getCurrentUserId(): String {
        // Throws if the subclass has not set clientId.
        return clientId!!
    }

    private fun initEditor(state: DocumentState) {
        // READ_ONLY gets a read-only bar, SIGN_ONLY gets the full features object, and every other
        // state gets only its toolbar features; after that the done button is wired and the
        // connection headers are refreshed.
        when (state) {
            DocumentState.READ_ONLY -> barsController.initReadOnlyView(componentObserverImpl)
            DocumentState.SIGN_ONLY -> barsController.initSignOnlyToolsList(
                state.features, componentObserverImpl
            )
            else -> barsController.initToolsList(
                state.features.toolbar,
                componentObserverImpl
            )
        }

        barsController.setOnDoneBtnClickListener(PreventDoubleClickListener {
            viewModel.showDoneDialog()
        })

        checkIsOnline()
    }


    override fun updateNextPrevToolButtons(hasPrevious: Boolean, hasNext: Boolean) {
        barsController.updateNextPrevToolButtons(hasPrevious, hasNext)
    }

    override fun changeToolbarView() {
        barsController.changeToolbarView()
    }

    override fun changeToolbarView(tool: Tool?) {
        barsController.changeToolbarView(tool, 0)
    }

    override fun changeToolbarView(tool: Tool?, defaultToolBar: Int) {
        barsController.changeToolbarView(tool, defaultToolBar)
    }

    override fun getToolbarAnimationEnabled(): Boolean {
        return toolbarAnimationEnabled
    }

    override fun setToolbarAnimationEnabled(enabled: Boolean) {
        toolbarAnimationEnabled = enabled
    }

    override fun sendOperation(message: NewMessage) {
        viewModel.sendTextMessage(message)
    }

    override fun onTextSelected(text: String?, apply: Boolean) {
        pagesComponentController.onTextSelected(text, apply)
    }

    override fun onSkip() {
        pagesComponentController.onSkip()
    }

    private fun hasInternetConnection(): Boolean {
        // True for ONLINE, CONNECTING and OFFLINE_WITH_INTERNET and false for all other states;
        // isOnline is stricter, so CONNECTING gives true here but false there.
        return state === EditorState.OFFLINE_WITH_INTERNET
                || state === EditorState.ONLINE
                || state === EditorState.CONNECTING
    }

    override fun showOfflineDialog() {
        // Uses the generic offline message with dialog id 723.
        showOfflineDialog(null, 723)
    }

    fun showOfflineDialog(message: String?, dialogId: Int) {
        var text = message
        // A null or empty message falls back to the string saying the selected tool is unavailable
        // offline.
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.selected_tool_not_available_while_offline)
        }
        val title = getString(R.string.offline_mode)
        DialogFactory.showOfflineDialog(supportFragmentManager, text, title, dialogId)
    }

    override fun scrollToPageAndFocusTool(tool: Tool) {
        pagesComponentController.goToTool(tool)
    }

    fun openPageList(view: View) {
        trackEditorAction("editor_event", "pages")
        // Previews are rebuilt from the view model each time before being shown.
        pagesComponentController.buildPagesPreviews(viewModel)
        pagesComponentController.showPagesPreviews()
    }

    fun onHelpButton(view: View) {
        trackEditorAction("editor_event", "help")
        // Help opens only when state is exactly ONLINE; otherwise an offline dialog appears with
        // the same id 723.
        if (isOnline()) {
            onOpenedOtherActivity = true
            val interfaceApplication = application as EditorInterface
            interfaceApplication.onHelp(this)
        } else {
            showOfflineDialog(
                getString(R.string.help_not_available_while_offline),
                723
            )
        }
    }

    open fun trackEditorAction(category: String, event: String) {
        // do nothing by default, override if needed
    }

    /**
     * Adds data to intent for help activity request
     */
    fun putExtrasToHelp(intent: Intent) {
        intent.putExtra("client_id_key", clientId)
        intent.putExtra("project_id_key", projectId.toString())
        // The fillable help flag is the negation of the view model's isOnlyFallibleToolAvailable.
        intent.putExtra("fillable_help_key", !viewModel.isOnlyFallibleToolAvailable)
    }

    fun searchMode(view: View) {
        // no-op
    }

    override fun hideTodo() {
        pagesComponentController.hideTodo()
    }

    override fun isOnline(): Boolean {
        return state == EditorState.ONLINE
    }

    fun showSpellPopup(v: View) {
        // no-op
    }

    fun onToolbarItemSelected(view: View) {
        barsController.onToolbarItemSelected(view)
    }

    fun onNextFillableTool(view: View) {
        trackEditorAction("editor_event", "next_fillable_tool")
        pagesComponentController.nextTool()
    }

    fun onPreviousFillableTool(view: View) {
        trackEditorAction(
            "editor_event",
            "previous_fillable_tool"
        )
        pagesComponentController.previousTool()
    }

    fun bottomABAction(view: View) {
        barsController.bottomABAction(view)
    }

    override fun enableScroll() {
        pagesComponentController.enableScroll()
    }

    override fun disableScroll() {
        pagesComponentController.disableScroll()
    }

    override fun nextPage() {
        pagesComponentController.nextPage()
    }

    override fun previousPage() {
        pagesComponentController.previousPage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The focus flag and controller state are written before super, so they are in the bundle
        // when the framework saves it.
        outState.putBoolean(TOOL_FOCUSED_KEY, isToolWasFocused)

        val savedState = pagesComponentController.getSavedState()
        viewModel.saveInstanceState(savedState, outState)

        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The view model restores after super, so the view hierarchy has already restored its own
        // state.
        viewModel.restoreInstanceState(savedInstanceState)
    }

    override fun onDestroy() {
        // The controller, subscriptions and the project initialisation are torn down on every
        // destroy.
        super.onDestroy()
        pagesComponentController.onDestroy()
        compositeDisposable.dispose()
        viewModel.eraseSubscriptions(this, isFinishing)
        viewModel.disposeCurrentProjectInitialization()

        // The view model is terminated only when the activity is truly finishing, not when it is
        // recreated for a configuration change.
        if (!isChangingConfigurations && isFinishing) {
            viewModel.terminate()
        }
    }

    protected open fun showCompleteTheRequiredFieldsDialog() {
        DialogFactory.showCompleteTheRequiredFieldsDialog(supportFragmentManager, this)
    }

    protected open fun showEditorDoneDialogS2S() {
        DialogFactory.showS2SDoneDialog(supportFragmentManager, this)
    }

    override fun openSubComponent(dialogFragment: DialogFragment) {
        // The fragment's simple class name is its tag, so a second sub-component of the same class
        // is not added while one exists; commitAllowingStateLoss lets the add go through even
        // after state has been saved.
        if (supportFragmentManager.findFragmentByTag(dialogFragment.javaClass.simpleName) == null) {
            supportFragmentManager.beginTransaction()
                .add(dialogFragment, dialogFragment.javaClass.simpleName)
                .commitAllowingStateLoss()
        }
    }

    override fun openSubComponent(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    override fun onChangeBackgroundColor(color: String?) {
        pagesComponentController.setBackgroundColor(color)
    }

    override fun onDismiss(properties: TextProperties?, toolType: String?) {
        // Waits 100 ms after the text settings dialog closes, then shows the keyboard for the
        // current tool's view and focuses it; each step is skipped when there is no overlay or
        // tool.
        Handler().postDelayed({
            KeyboardUtils.showKeyboard(pagesComponentController
                .currentOverlayView
                ?.getCurrentTool()?.getView())

            pagesComponentController.currentOverlayView
                ?.getCurrentTool()?.view?.requestFocus()
        }, 100)
    }

    override fun onChangeStyle(style: TextSettingsDialogFragment.TextStyle?) {
        pagesComponentController.setStyle(style)
    }

    override fun onChangeBorderColor(color: String?) {
        pagesComponentController.setBorderColor(color)
    }

    override fun onChangeFont(font: String?) {
        pagesComponentController.setFont(font)
    }

    override fun onChangeTextColor(color: String?) {
        // The cast to String throws if the colour is null.
        pagesComponentController.setToolColor(color as String)
    }

    override fun onChangeFontSize(size: Int) {
        pagesComponentController.setFontSize(size)
    }

    override fun setDefaultToolbarItem() {
        barsController.setDefaultToolbarItem()
    }

    override fun updateBars(focusedTool: Tool) {
        barsController.updateBars(focusedTool)
    }

    /**
     * Each dialog id is checked in turn; most branches return, but the no-connection branch
     * finishes and lets the remaining checks run.
     */
    override fun onClickPositive(data: Any?, code: Int) {
        super.onClickPositive(data, code)
        if (code == DialogFactory.NO_CONNECTION_DIALOG) {
            finish()
        }

        if (code == DialogFactory.CUSTOM_DIALOG) {
            viewModel.onErrorDialog()
            return
        }

        if (code == EditorDialogFactory.COLOR_PICKER_CODE) {
            val color = data as Int
            // Alpha is masked off and six hex digits are padded, for example 0xFF3366CC becomes
            // "3366CC" and 0xFF0000FF becomes "0000FF"; the bars get the full int.
            val hexColor = String.format("%06X", 0xFFFFFF and color)
            pagesComponentController.setToolColor(hexColor)
            barsController.setupColorSelectButton(this, color)
            return
        }

        // Dialog id 140 clears focus and sends the pending operation.
        if (code == 140) {
            pagesComponentController.clearFocusAndSendOperation()
            return
        }

        if (code == EditorDialogFactory.DATE_PICKER_CODE) {
            // A null date means nothing was picked, so the tool is left unchanged.
            if (data == null) {
                return
            }
            pagesComponentController.setDate(data as Calendar)
            return
        }

        if (code == R.id.done_dialog) {
            saveDoneDialogClickActionAndFinish(data as Bundle)
            return
        }

        // Acts only while the regular done dialog is showing: the offline done dialog is dismissed
        // first, if it is up, and then the regular one.
        if (code == DialogFactory.OFFLINE_DONE_DIALOG && isDialogShowing(EDITOR_DONE_DIALOG_TAG)) {
            if (isDialogShowing(OFFLINE_EDITOR_DONE_DIALOG_TAG)) {
                dismissDialog(OFFLINE_EDITOR_DONE_DIALOG_TAG)
            }

            dismissDialog(EDITOR_DONE_DIALOG_TAG)
        }

        // S2S completion returns RESULT_OK to the caller and then closes the socket connection.
        if (code == DialogFactory.S2S_DONE_DIALOG) {
            setResult(Activity.RESULT_OK)
            closeConnection()
        }
    }

    /**
     * Puts the chosen done dialog action into the result, then disconnects and saves the document
     */
    protected fun saveDoneDialogClickActionAndFinish(data: Bundle?) {
        // The project id is sent as a one-element array under EXTRA_UID, the same form
        // setCommonArgumentsForEditorIntent uses; a null projectId throws here.
        val intent = Intent().apply {
            putExtra("EDITOR_ACTION", data)
            putExtra(Intent.EXTRA_UID, arrayOf(projectId!!))
            putExtra(PROJECT_JSON, projectJson)
        }

        setResult(Activity.RESULT_OK, intent)

        // The result is set before disconnecting and saving, so it is in place whenever the
        // activity finishes.
        viewModel.disconnectAndSave()

        val userData =
            UserDataPreferenceHelper.getInstance(this@EditorActivityV2).getUserData()
        // The rate-box entrance count grows only when user data exists and the rate-box flow
        // applies to that user.
        if (userData != null && RateBoxUtils.shouldInitRateBoxFlow(
                applicationContext, userData.userId
            )
        ) {
            RateBoxUtils.increaseEntrancesCount(
                applicationContext,
                "editor_done_menu_count_key",
                userData.userId
            )
        }
    }

    override fun onNegativeClick(dialogId: Int) {
        super.onNegativeClick(dialogId)
        when (dialogId) {
            // Exit terminates the view model and closes every activity in this task with
            // RESULT_CANCELED.
            DialogFactory.OFFLINE_DONE_DIALOG -> {
                shutdownWebSocketAndFinishAffinity()
                return
            }
            DialogFactory.NO_CONNECTION_DIALOG -> {
                finish()
                return
            }
            // For dialog id 140, cancelling restores the bars for the focused tool, but only when
            // that tool is fillable.
            140 -> if (focusedTool != null && focusedTool!!.isFillable()) {
                updateBars(focusedTool!!)
            }
            // Both of these cancel the result but still save a draft.
            DialogFactory.REQUIRED_FIELDS_DIALOG -> {
                setResult(Activity.RESULT_CANCELED)
                saveDraft()
                return
            }
            DialogFactory.S2S_DONE_DIALOG -> {
                setResult(Activity.RESULT_CANCELED)
                saveDraft()
                return
            }
        }
    }

    private fun shutdownWebSocketAndFinishAffinity() {
        // The view model is terminated before the result is set and every activity in the task is
        // finished.
        viewModel.terminate()
        setResult(Activity.RESULT_CANCELED)
        finishAffinity()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forward the result to the pages component together with the current document
        pagesComponentController.onActivityResult(
            requestCode, resultCode, data, viewModel.getCurrentDocument()
        )
    }

    /**
     * Called when all editor components are loaded
     */
    open fun onEditorReady() {
        isEditorReady = true
        // Subscribing the dispatcher releases every post operation queued before readiness.
        postOperationsDispatcher.subscribe()
    }

    /**
     * Handles events received from the WebSocket.
     */
    fun onEvent(event: WsEvent) {
        Log.d(TAG, "onEventMainThread() called with: event = [$event]")
        // Type 5 treats the connection as destroyed, type 2 shows a toast and closes the
        // connection, type 1 shows the access dialog, and any other type is ignored.
        when (event.type) {
            5 -> onEventConnectionDestroyed(null)
            2 -> {
                val hasMessage = !TextUtils.isEmpty(event.message)
                // Falls back to a fixed text when the event carries no message.
                Toast.makeText(
                    applicationContext,
                    if (hasMessage) event.message else "Access to Project was terminated",
                    Toast.LENGTH_SHORT
                ).show()
                closeConnection()
            }
            1 -> {
                val dialog: AccessDeniedDialog = AccessDeniedDialog()
                dialog.setTitle(event.message)
                // Positive asks the view model to receive access; negative disconnects with both
                // flags true. The dialog cannot be cancelled, so one of the two must be chosen.
                dialog.clickListener = DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> viewModel.receiveAccess()

                        DialogInterface.BUTTON_NEGATIVE -> viewModel.disconnect(true, true)
                    }
                }
                dialog.isCancelable = false
                dialog.show(supportFragmentManager, "accessDeniedDialog")
            }
        }
    }

    protected fun onEventConnectionDestroyed(eventObject: Any?) {
        // With a logged-in user the view model handles the event; without one the activity
        // finishes right away.
        val userData =
            UserDataPreferenceHelper.getInstance(this@EditorActivityV2).getUserData()
        if (userData != null) {
            viewModel.eventConnectionDestroyed(eventObject)
        } else {
            finishAfterDestroyedConnection(eventObject)
        }
    }

    fun finishAfterDestroyedConnection(eventObject: Any?) {
        val finalDialog = supportFragmentManager
            .findFragmentByTag("final_activity")
        // Returns early so that finishing does not race a dialog already shown under the
        // "final_activity" tag.
        if (finalDialog != null) return  // final activity dialog is already showing
        // Report to the caller that the project was opened on another device
        if (eventObject is String && eventObject.equals("forceClose", true)) {
            val intent = Intent()
            intent.putExtra(
                "forceClose",
                getString(R.string.opened_on_another_device)
            )
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    private fun showFinishActivityDialog() {
        // A non-cancellable notice whose OK button does nothing more than close the dialog.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setMessage(R.string.alert_dialog_cant_open_file)
            .setPositiveButton(R.string.btn_ok) { _, _ -> }
            .create()
            .show()
    }

    open fun closeConnection() {
        // Disconnects with both flags false, unlike the access-denied negative path.
        viewModel.disconnect(false, false)
    }

    override fun saveMessage(
        initialReceivedOperations: List<com.dratavo.protocol.Operation>,
        operation: Operation?
    ) {
        // Operations are counted and stored only when the subclass supports offline data and the
        // activity is not finishing.
        if (hasOfflineData()&& !isFinishing) {
            saveCounter(offlineOperationsCount + 1)
            viewModel.saveMessage(initialReceivedOperations, operation)
        }
    }

    /**
     * With the default false, saveMessage stores nothing, a lost connection shows a blocking
     * dialog instead of offline mode, and onWSConnected skips the offline sync.
     */
    open fun hasOfflineData(): Boolean {
        return false
    }

    override fun onLongClick(view: View?): Boolean {
        pagesComponentController.onLongClick(view)
        // Returning false leaves the long click unconsumed for other handlers.
        return false
    }

    protected fun onDoneDialog(type: DoneDialogType) {
        trackEditorAction(
            "editor_event",
            "editor_done_btn_click"
        )

        val dialogFragment: BaseDialogFragment?
        when (type) {
            DoneDialogType.S2S -> {
                dialogFragment = null
                showEditorDoneDialogS2S()
            }
            DoneDialogType.S2S_UNCOMPLETED -> {
                dialogFragment = null
                showCompleteTheRequiredFieldsDialog()
            }
            DoneDialogType.SIMPLE -> {
                dialogFragment = null
                showEditorDoneDialogRegular()
            }
            DoneDialogType.BLANK -> {
                dialogFragment = null
                handleBlankUser()
            }
            DoneDialogType.L2F -> dialogFragment = L2FDialogFragment()
            DoneDialogType.NO_SOCKET -> {
                dialogFragment = null
                // Calls the base class so this activity's own onBackPressed, which would ask the
                // view model for the done dialog again, is skipped.
                super.onBackPressed()
            }
            else -> dialogFragment = null
        }

        // Any page toast is hidden before a done dialog can appear.
        pagesComponentController.hideToast()

        dialogFragment?.show(supportFragmentManager, "doneDialog")
    }

    protected open fun handleBlankUser() {
        onOpenedOtherActivity = true
        val interfaceApplication = application as EditorInterface
        interfaceApplication.onDone(this)
    }

    private fun showEditorDoneDialogRegular() {
        // Online shows the regular done dialog; with internet but not online, pending operations
        // are saved and the view model reconnects and then shows it; with no internet the offline
        // done dialog is shown.
        if (isOnline()) {
            showDoneDialogRegular(EDITOR_DONE_DIALOG_TAG)
        } else if (hasInternetConnection()) {
            viewModel.saveOperationsConnectSocketShowDoneDialog(this)
        } else {
            showOfflineEditorDoneDialog()
        }
    }

    protected open fun showDoneDialogRegular(tag: String) {
        // no-op by default
    }

    private fun showOfflineEditorDoneDialog() {
        DialogFactory.showOfflineEditorDoneDialog(
            supportFragmentManager, this,
            OFFLINE_EDITOR_DONE_DIALOG_TAG
        )
    }

    override fun onPostResume() {
        super.onPostResume()

        // The first call only arms the flag; each later resume reconnects if allowed.
        if (canReconnect) {
            connectFromPostResume()
        }
        canReconnect = true
    }

    open fun connectFromPostResume() {
        // Reconnects on resume only when the last known state is ONLINE.
        if (state === EditorState.ONLINE) {
            viewModel.connect(this)
        }
    }

    override fun onPause() {
        super.onPause()

        pagesComponentController.hideToast()
    }

    override fun onConnectionLost() {
        // Offline-capable editors switch to OFFLINE state; others block the screen with a dialog
        // until onConnectionSuccess hides it.
        if (hasOfflineData()) {
            viewModel.setEditorState(EditorState.OFFLINE)
        } else {
            DialogFactory.showBlockableFragmentDialog(this, supportFragmentManager)
        }
    }

    override fun onConnectionSuccess() {
        // Offline-capable editors just report that internet is available and wait for a manual
        // reconnect; others remove the block and connect at once.
        if (hasOfflineData()) {
            viewModel.setEditorState(EditorState.OFFLINE_WITH_INTERNET)
        } else {
            DialogFactory.hideBlockableFragmentDialog(supportFragmentManager)
            connectWsSocket()
        }
    }

    private fun connectWsSocket() {
        viewModel.connect(this)
    }

    private fun saveOperationsAndConnectSocket() {
        // Both headers are hidden before the save-and-connect request starts.
        setConnectedVisibility(View.GONE)
        setOfflineModeVisibility(View.GONE)
        viewModel.saveOperationsAndConnectSocket(this)
    }

    private fun setOfflineModeVisibility(visibility: Int) {
        // Showing the offline header hides the connected one; hiding it does not call back, so the
        // mutual recursion stops after one step.
        if (offlineModeRelativeLayout != null) {
            offlineModeRelativeLayout!!.visibility = visibility
        }

        if (visibility == View.VISIBLE) {
            setConnectedVisibility(View.GONE)
        }
    }

    private fun setConnectedVisibility(visibility: Int) {
        // Showing the connected header hides the offline one, the mirror of
        // setOfflineModeVisibility.
        if (connectedRelativeLayout != null) {
            connectedRelativeLayout!!.visibility = visibility
        }

        if (visibility == View.VISIBLE) {
            setOfflineModeVisibility(View.GONE)
        }
    }

    private fun onWSConnected(data: WsConnectedData) {
        if (shouldAttachTools()) {
            pagesComponentController.currentOverlayView?.attachTools()
            pagesComponentController.notifyAdapterDataSetChanged()
        }

        // The offline counter resets and loading ends on every successful connect.
        saveCounter(0)
        dismissLoading()

        // Offline-capable editors force ONLINE if needed, turn the tools received at connect into
        // operations, and then show any armed done dialog.
        if (hasOfflineData()) {
            if (!isOnline()) {
                viewModel.setEditorState(EditorState.ONLINE)
            }

            viewModel.convertInitialToolsToOperations(
                data.initialReceivedOperations,
                data.tools,
                data.auth3, data.destroyOffline
            )

            if (showDoneDialogRunnable != null) {
                // Posted rather than run directly, so the done dialog appears on a later main-loop
                // turn after the state change and conversion.
                Handler().post(showDoneDialogRunnable as Runnable)
            }
        }
    }

    private fun handleOfflineHeaders(oldState: EditorState) {
        // The connected banner shows for 3000 ms only on the CONNECTING to ONLINE change, not on
        // every ONLINE emission.
        if (oldState === EditorState.CONNECTING && state === EditorState.ONLINE) {

            setConnectedVisibility(View.VISIBLE)
            Handler().postDelayed({ setConnectedVisibility(View.GONE) }, 3000)
        }
    }

    private fun checkIsOnline() {
        // OFFLINE_WITH_INTERNET dismisses the offline done dialog, shows the offline header with
        // the online-available text and the retry button; ONLINE only dismisses that dialog; no
        // internet turns an open regular done dialog into the offline one and shows the
        // offline-mode text without retry.
        if (hasInternetConnection()) {
            if (isDialogShowing(OFFLINE_EDITOR_DONE_DIALOG_TAG)) {
                dismissDialog(OFFLINE_EDITOR_DONE_DIALOG_TAG)
            }

            if (!isOnline()) {
                if (state === EditorState.OFFLINE_WITH_INTERNET) {
                    setOfflineModeVisibility(View.VISIBLE)
                }

                if (onlineAvailableTextView != null && tryConnectTextView != null) {
                    onlineAvailableTextView!!.text = getString(R.string.online_available)
                    tryConnectTextView!!.visibility = View.VISIBLE
                }
            }
        } else {
            if (isDialogShowing(EDITOR_DONE_DIALOG_TAG)) {
                showOfflineEditorDoneDialog()
            }

            setOfflineModeVisibility(View.VISIBLE)

            if (onlineAvailableTextView != null && tryConnectTextView != null) {
                onlineAvailableTextView!!.text = getString(R.string.offline_mode)
                tryConnectTextView!!.visibility = View.GONE
            }
        }

        // Tool availability, offline tracking and the first-time offline dialog are updated on
        // every state change.
        handleOfflineToolsStatus()
        trackOffline(hasInternetConnection())
        showOfflineFirstTimeDialog(hasInternetConnection())
    }

    protected open fun trackOffline(hasInternetConnection: Boolean) {
        // no-op by default
    }

    private fun dismissDialog(tag: String) {
        // Nothing happens unless a fragment with this tag exists and its dialog is currently
        // showing.
        val dialogFragment = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
        if (dialogFragment != null) {
            if (dialogFragment.dialog != null && dialogFragment.dialog!!.isShowing) {
                dialogFragment.dialog?.dismiss()
            }
        }
    }


    private fun isDialogShowing(tag: String): Boolean {
        // True only when a fragment with this tag has a dialog that is showing; a fragment without
        // a dialog counts as not showing.
        val dialogFragment = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
        if (dialogFragment != null) {
            if (dialogFragment.dialog != null && dialogFragment.dialog!!.isShowing) {
                return true
            }
        }

        return false
    }

    private fun setToolbarItemsOnlineStatus(isOnline: Boolean) {
        barsController.setIsOnline(isOnline)
    }

    private fun handleOfflineToolsStatus() {
        // Uses isOnline, not hasInternetConnection, so CONNECTING and OFFLINE_WITH_INTERNET still
        // mark help and toolbar items as offline.
        setHelpViewOnlineStatus(isOnline())
        setToolbarItemsOnlineStatus(isOnline())
    }

    private fun setHelpViewOnlineStatus(isOnline: Boolean) {
        if (helpView != null) {
            if (isOnline) {
                // Online clears the foreground; offline lays a drawable over the help button.
                helpView!!.foreground = null
            } else {
                helpView!!.foreground = ContextCompat.getDrawable(
                    this,
                    R.drawable.version_panel_button_foreground
                )
            }
        }
    }

    private fun showOfflineFirstTimeDialog(isOnline: Boolean) {
        // Runs only without internet and with a logged-in user; the flag is kept per user in a
        // preferences file named OFFLINE_PREFS plus the user id.
        if (!isOnline) {
            val userData =
                UserDataPreferenceHelper.getInstance(this@EditorActivityV2).getUserData()
            if (userData == null) {
                return
            }

            val sharedPreferences = getSharedPreferences(
                OFFLINE_PREFS + userData.userId,
                Context.MODE_PRIVATE
            )

            if (sharedPreferences.getBoolean(OFFLINE_IS_FIRST_TIME, true)) {

                // The dialog waits for a page-loaded emission, which the replay subject delivers
                // at once if a page already loaded; the flag is cleared before the dialog is
                // shown.
                val subscribe = onPageLoadedReplaySubject
                    .subscribe({ success ->
                        sharedPreferences.edit().putBoolean(OFFLINE_IS_FIRST_TIME, false).apply()
                        DialogFactory.showFirstTimeOfflineDialog(
                            supportFragmentManager, this,
                            OFFLINE_FIRST_TIME_DIALOG_TAG
                        )
                    }, { error -> Log.e("showFirstOffline", "onSubscribeError") })
                compositeDisposable.add(subscribe)
            }
        }
    }

    override fun onOpen(keyboardSize: Int) {
        barsController.onKeyboardOpen(keyboardSize)
    }

    override fun onClose() {
        barsController.onKeyboardClose()
    }

    override fun onCheckMarkUpdate(tool: Tool, checked: Boolean) {
        // Radio tools with the same name are updated to match the toggled tool, and then the bars
        // are refreshed.
        if (pagesComponentController.currentOverlayView != null) {
            pagesComponentController.currentOverlayView?.checkRadiotoolsWithSameName(
                tool, checked
            )
        }

        updateBars(tool)
    }

    override fun saveToolsDefaults(defaultsContainer: DefaultsSetting.DefaultsContainer) {
        // Writes the defaults through DefaultsSettingsHelper with this activity as context.
        DefaultsSettingsHelper.saveDefaults(this, defaultsContainer)
    }

    fun initDoneDialogRunnable() {
        // Arms a one-shot done dialog request that onWSConnected posts after the next successful
        // offline sync.
        showDoneDialogRunnable = Runnable {
            showDoneDialogRunnable = null
            viewModel.showDoneDialog()
        }
    }

    fun showConnectedLayout() {
        // Throws if the connected layout was not found in onCreate.
        connectedRelativeLayout!!.visibility = View.VISIBLE
    }

    /**
     * Counts ready() calls and fires onEditorReady exactly when the count reaches 2; a third or
     * later call does not fire it again.
     */
    inner class ComponentObserverImpl : ComponentObserver {

        private val COMPONENTS_NEED_TO_BE_LOADED = 2

        private var componentsCounter = 0

        override fun ready() {
            componentsCounter++

            if (componentsCounter == COMPONENTS_NEED_TO_BE_LOADED) {
                onEditorReady()
            }
        }
    }

    /**
     * Each constant runs one activity callback when the view model emits it through
     * afterOperationsSyncActionLiveData.
     */
    enum class AfterOperationsSyncActions {
        NEED_CHECK_NETWORK {
            override fun doAction(activity: EditorActivityV2) {
                activity.onNetworkStateChanged()
            }
        },
        INIT_DONE_DIALOG_RUNNABLE {
            override fun doAction(activity: EditorActivityV2) {
                activity.initDoneDialogRunnable()
            }
        },
        SHOW_CONNECTED_LAYOUT {
            override fun doAction(activity: EditorActivityV2) {
                activity.showConnectedLayout()
            }
        };

        abstract fun doAction(activity: EditorActivityV2)
    }

    companion object {

        @JvmField
        val CLIENT_ID_KEY = "CLIENT_ID_KEY"
        @JvmField
        val HELP_ACTIVITY_REQUEST_CODE = 167
        private const val TAG = "EditorActivityV2"
        private const val OFFLINE_PREFS = "offlinePrefs"

        private const val OFFLINE_IS_FIRST_TIME = "isFirstTime"
        const val PROJECT_JSON: String = "PROJECT_JSON"
        private const val OFFLINE_FIRST_TIME_DIALOG_TAG = "offlineFirstTimeDialogTag"
        @JvmField
        val EDITOR_DONE_DIALOG_TAG = "editorDoneDialogTag"
        private const val OFFLINE_EDITOR_DONE_DIALOG_TAG = "offlineEditorDoneDialogTag"

        @JvmField
        val LOGOUT = "LOGOUT"
        const val TOOL_FOCUSED_KEY = "TOOL_FOCUSED_KEY"

        /**
         * Prepares an editor intent: ACTION_VIEW on the file URI with the
         * "application/pdffillereditor" type, the project id as a one-element array under
         * EXTRA_UID, and the user id and optional project JSON as extras; JvmOverloads gives Java
         * callers a version without projectJson.
         */
        @JvmStatic
        @JvmOverloads
        fun setCommonArgumentsForEditorIntent(
            intent: Intent, projectId: String, userId: String, file: File, projectJson: String? = null
        ) {
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(Uri.fromFile(file), "application/pdffillereditor")
            intent.putExtra(Intent.EXTRA_UID, arrayOf(projectId))
            intent.putExtra(CLIENT_ID_KEY, userId)
            intent.putExtra(PROJECT_JSON, projectJson)
        }
    }
}
