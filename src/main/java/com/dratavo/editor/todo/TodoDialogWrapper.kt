package com.dratavo.editor.todo

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Point
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.dratavo.common_uses.Utils
import com.dratavo.editor.TodoClickListener
import com.dratavo.editor.activity.helper.PagesComponentController
import com.dratavo.editor.widget.widget.newtool.Tool
import com.dratavo.editor2.R

class TodoDialogWrapper {

    var isTodoShowing = false

    private var todoContainerAnimator: ObjectAnimator? = null

    private var todoDialog: TodoDialog? = null

    fun show(activity: AppCompatActivity, pagesComponentController: PagesComponentController) {
        if (isTodoShowing) {
            hide(activity)
            return
        }

        isTodoShowing = true

        // Stops a slide-out that may still be running from an earlier hide, so it does not keep
        // moving while the new panel opens.
        todoContainerAnimator?.cancel()
        activity.findViewById<View>(R.id.editor_toolbar_todo)?.isSelected = true
        val isTablet = activity.resources.getBoolean(R.bool.large_screen)

        if (!isTablet) {
            todoDialog = TodoDialog().also {
                it.show(activity.supportFragmentManager, "TODO")
                // Closing from inside the dialog goes through hide, so the flag and the toolbar
                // button are reset as well.
                it.setCloseListener {
                    hide(activity)
                }
            }
            return
        }

        val rlTodoContainer: RelativeLayout? = activity.findViewById(R.id.right_drawer2)
        val todoView = TodoView(activity)
        todoView.id = R.id.todo_view
        todoView.setListener(object : TodoClickListener {
            override fun close() {
                hide(activity)
            }

            override fun onSelect(tool: Tool) {
                hide(activity)
                pagesComponentController.goToTool(tool)
            }
        })

        rlTodoContainer?.addView(todoView)


        // The panel slides from x equal to the screen width to 70% of it, covering the right 30%.
        // With a width of 1000 px it moves from 1000 to 700 over 400 ms.
        val width = Utils.getDisplaySize(activity).x
        val percent = 0.3f
        val objAnimator = ObjectAnimator.ofFloat(
            todoView, "x", width.toFloat(),
            width - width * percent
        ).also {
            it.duration = 400
        }

        objAnimator.start()
    }


    fun hide(activity: AppCompatActivity) {
        if (!isTodoShowing) {
            return
        }

        isTodoShowing = false
        activity.findViewById<View>(R.id.editor_toolbar_todo)?.isSelected = false

        // In dialog mode there is no sliding view to remove.
        if (todoDialog != null) {
            todoDialog!!.dismissAllowingStateLoss()
            return
        }

        // If no panel view is attached, only the flag and the button are reset.
        val todoView = activity.findViewById<TodoView>(R.id.todo_view) ?: return
        val rlTodoContainer: RelativeLayout? = activity.findViewById(R.id.right_drawer2)

        val width = Point().also {
            activity.windowManager.defaultDisplay.getSize(it)
        }.x;
        // The animator is kept in the field so a later show can cancel it. It slides the panel
        // from its current x off the right edge.
        todoContainerAnimator =
            ObjectAnimator.ofFloat(todoView, "x", todoView.x, width.toFloat()).also {
                it.duration = 400
            }

        todoContainerAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Detach the slid-out panel once it is off screen
                rlTodoContainer?.removeView(todoView)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        todoContainerAnimator!!.start()
    }

}
