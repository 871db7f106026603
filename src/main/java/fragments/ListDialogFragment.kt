/*
 * Shows a dialog that hosts another fragment, picked by simple class name at view creation, and
 * hands it data through arguments. The caller builds it with newInstance, then calls setArray,
 * setClassType and setCallback before the view is created, because onCreateView reads those fields
 * once. The hosted fragment receives the array as a JSON string and the item class as its name, so
 * it must rebuild the list itself.
 */
package fragments

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.vellavel.R

/**
 * Dialog that shows the list fragment named in newInstance (from this package) in its mainfragment
 * container, handing it the array as JSON, the item class's name and the callback.
 */
class ListDialogFragment : DialogFragment() {

    private var mArray: ArrayList<*>? = null
    private var mClassType: Class<*>? = null
    private var mCallback: IDialog? = null

    companion object {
        fun newInstance(fragmentName: String): ListDialogFragment {
            val dialog = ListDialogFragment()
            dialog.arguments = Bundle().apply { putString("fragment_name", fragmentName) }
            return dialog
        }
    }

    fun setArray(array: ArrayList<*>) {
        mArray = array
    }

    fun setClassType(classType: Class<*>) {
        mClassType = classType
    }

    fun setCallback(callback: IDialog) {
        mCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_list, container, false)
        // Fragment.instantiate needs a fully qualified class name, hence the package prefix;
        // arguments!! throws unless the dialog came from newInstance.
        val fragment = Fragment.instantiate(context, "fragments." + arguments!!.getString("fragment_name"))
        fragment.arguments = Bundle().apply {
            // Gson serialises a null array as the text "null", so the child still gets an
            // array_data string.
            putString("array_data", Gson().toJson(mArray))
            putString("class_name", mClassType?.name)
        }
        (fragment as? SearchListFragment)?.setCallback(mCallback)
        // The child goes into the mainfragment container of the dialog's own inflated layout
        // through childFragmentManager, replacing anything already there.
        childFragmentManager.beginTransaction().replace(R.id.mainfragment, fragment).commit()
        return view
    }
}
