package com.dratavo.editor2

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dratavo.editor.activity.EditorActivityV2
import com.dratavo.editor.activity.EditorViewModel
import com.dratavo.editor.fragment.EditorDoneDialog
import com.dratavo.ga.GAManager
import org.json.JSONObject

/**
 * The app's editor: opens the project the intent of setCommonArgumentsForEditorIntent names.
 */
class EditorActivity : EditorActivityV2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        clientId = intent.getStringExtra(CLIENT_ID_KEY)
        projectId = intent.getStringArrayExtra(Intent.EXTRA_UID)?.firstOrNull()
        projectJson = intent.getStringExtra(PROJECT_JSON)
        systemId = projectJson?.let { JSONObject(it).optString("systemId", null) }
        super.onCreate(savedInstanceState)
    }

    override fun initViewModel(savedInstanceState: Bundle?): EditorViewModel {
        val factory = object : AbstractSavedStateViewModelFactory(this@EditorActivity, null) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
                EditorViewModelImpl(projectId, systemId, clientId, savedInstanceState, handle) as T
        }
        return ViewModelProvider(this, factory)[EditorViewModelImpl::class.java]
    }

    override fun hasOfflineData(): Boolean = true

    /** The editor's actions go to analytics: the category as event, the action as item name. */
    override fun trackEditorAction(category: String, event: String) =
        GAManager.getInstance(this).eventActionItemName(category, event)

    override fun showDoneDialogRegular(tag: String) {
        EditorDoneDialog.open(supportFragmentManager, tag)
    }

    /** The first page is on screen: what waits for a loaded page may run. */
    override fun onEditorReady() {
        super.onEditorReady()
        onPageLoadedReplaySubject.onNext(true)
    }
}
