package com.garbenia.app.ui.institutions

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garbenia.app.R
import com.garbenia.app.model.InstitutionTeacherMsg
import com.garbenia.app.ui.institutions.adapter.InstitutionTeahcerAdapter
import com.garbenia.app.widget.CustomViewpager
import com.garbenia.app.widget.GridLayoutItemDecoration

import java.util.ArrayList

class FragmentInstitutionTeacher(private val list: ArrayList<InstitutionTeacherMsg> = arrayListOf(), private var viewpager: CustomViewpager? = null, private var tag: Int = 0) : Fragment() {

    private lateinit var recyclerview: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that the system restored has neither its teachers nor its pager. It steps
        // aside, so that the pager's adapter puts a new one in its place.
        if (viewpager == null) fragmentManager?.beginTransaction()?.remove(this)?.commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = LayoutInflater.from(context).inflate(R.layout.fragment_institution_teacher, container, false)
        recyclerview = view.findViewById(R.id.fragment_institution_teacher_recyclerview) as RecyclerView
        // Two-column grid.
        recyclerview.layoutManager = GridLayoutManager(context, 2)
        recyclerview.addItemDecoration(GridLayoutItemDecoration(context, R.drawable.recyclerview_itemdecoration))
        recyclerview.adapter = InstitutionTeahcerAdapter(this.context, list)

        // Hands the inflated root to the pager under this fragment's tag. It needs the finished
        // view, so it stays after the list setup. A fragment that the system restored has no pager.
        viewpager?.setObjectForPosition(view, tag)

        return view
    }

}
