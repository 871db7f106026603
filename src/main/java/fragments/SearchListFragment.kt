/*
 * Shows a searchable list for a dialog: items arrive as JSON in the arguments, are shown in a
 * RecyclerView, and text typed in the search box filters them. A row click passes the clicked
 * object to the callback given to setCallback, then dismisses the parent, so this fragment must be
 * a child of a ListDialogFragment.
 */
package fragments

import adapter.SearchDialogItemAdapter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.vellavel.R
import custom.SimpleDividerItemDecorationRecyclerView
import model.Mood
import utils.jsonToList

class SearchListFragment : Fragment(), SearchDialogItemAdapter.OnItemClickListener {

     private var mArray: List<Any>? = mutableListOf()
     private var mCallback: IDialog? = null
     var mRecyclerView: RecyclerView? = null
     var adapter: SearchDialogItemAdapter? = null

    // onCreateView Method of Fragment
     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        container?.removeAllViews()
        val view = inflater.inflate(R.layout.fragment_search_recyclerview, container, false)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mRecyclerView?.setHasFixedSize(true)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mRecyclerView?.addItemDecoration(SimpleDividerItemDecorationRecyclerView(activity!!.applicationContext, this.resources, R.drawable.divider_line))

        if (arguments!!.containsKey("array_data")) {
            val json: String? = arguments?.getString("array_data")
            val clazzName: String? = arguments?.getString("class_name")
            // Only the class name "model.Mood" is decoded; any other name keeps the initial empty
            // list, so no rows appear.
            if (clazzName == "model.Mood")mArray = json?.jsonToList(Mood::class.java)
        }

        // The adapter gets its own copy of the list, so its filtering never changes mArray.
        adapter = SearchDialogItemAdapter(activity!!.applicationContext, ArrayList<Any>(mArray!!))
        adapter?.setOnItemClickListener(this)
        mRecyclerView?.adapter = adapter

        val editSearch: EditText = view.findViewById(R.id.EditSearch)
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (adapter != null) {
                    // Each text change filters again using the whole current search text.
                    adapter!!.filter?.filter("$s")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        return view
    }

    // Find Item clicked and retun Object to Parent Fragment
    override fun onRowClick(v: SearchDialogItemAdapter.ItemViewHolder, _object: Any) {
        // The result goes out before the dismissal; with no callback set, the dialog still closes
        // and the click is lost.
        mCallback?.onDialogAction(_object)

        (parentFragment as ListDialogFragment).dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val fragmentManager = activity?.supportFragmentManager
        val fragment = fragmentManager?.findFragmentById(R.id.mainfragment)
        // Removes the fragment found in the activity's mainfragment container only when it is a
        // SearchListFragment.
        if (fragment is SearchListFragment) {
            val ft = fragmentManager!!.beginTransaction()
            ft.remove(fragment)
            ft.commit()
        }
    }

     /**
      * Must be called before any row click for the result to reach a listener.
      */
     fun setCallback(_callback : IDialog?){
         mCallback = _callback
     }
}
