/*
 * Shows a fixed menu of institution actions and opens a screen for the tapped entry. Each row
 * shows one label from list, and its click passes the row position to intentto, which picks the
 * target activity by that position, so the order of list and the branches of the when must stay in
 * step.
 */
package com.garbenia.app.ui.institutions.adapter

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.ui.institutions.InstitutionBrandintroduceActivity
import com.garbenia.app.ui.institutions.InstitutionDetailActivity
import com.garbenia.app.ui.institutions.InstitutionInviteteachersActivity
import com.garbenia.app.ui.institutions.InstitutionMaintainDataActivity
import com.garbenia.app.ui.institutions.InstitutionMaintainMessageActivity
import com.garbenia.app.ui.institutions.InstitutionManageteachersActivity
import com.garbenia.app.ui.institutions.InstitutionSpecialserviceActivity
import com.garbenia.getUser

class InstitutionMyRecyclerviewAdapter(private val context: Context) : RecyclerView.Adapter<InstitutionMyRecyclerviewAdapter.InstitutionViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Labels are matched by position: adding, removing or reordering one means editing the
     * matching branch in intentto, or a tap opens the wrong screen.
     */
    var list: List<String> = listOf("查看我的机构", "邀请老师", "老师管理", "品牌介绍", "特色服务", "维护机构资料", "维护认证资料")
    var intent = Intent()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InstitutionViewHolder {
        val view = inflater.inflate(R.layout.item_institution_recyclerview, parent, false)
        return InstitutionViewHolder(view)

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: InstitutionViewHolder, position: Int) {
        holder.text.text = list[position]
        // The bound position is the value intentto maps to a screen.
        holder.layout.setOnClickListener { intentto(position) }
    }

    /**
     * Any index outside 0 to 6 matches no branch and does nothing; each branch builds its own
     * Intent rather than using the intent field.
     */
    fun intentto(index: Int) {
        when (index) {
            0 -> {
                val intent = Intent(context, InstitutionDetailActivity::class.java)
                // When no user or no institution is available, the safe calls yield null and that
                // null is still put as the id extra; the detail screen opens either way.
                val id = getUser(context)?.institution?.user_id
                intent.putExtra("id", id)
                context.startActivity(intent)
            }
            1 -> {
                val intent = Intent(context, InstitutionInviteteachersActivity::class.java)
                // Entries 1 to 6 all pass key_schema with value 1 and nothing else; only entry 0
                // sends an id.
                intent.putExtra("key_schema", 1)
                context.startActivity(intent)
            }
            2 -> {
                val intent = Intent(context, InstitutionManageteachersActivity::class.java)
                intent.putExtra("key_schema", 1)
                context.startActivity(intent)
            }
            3 -> {
                val intent = Intent(context, InstitutionBrandintroduceActivity::class.java)
                intent.putExtra("key_schema", 1)
                context.startActivity(intent)
            }
            4 -> {
                val intent = Intent(context, InstitutionSpecialserviceActivity::class.java)
                intent.putExtra("key_schema", 1)
                context.startActivity(intent)
            }

            5 -> {
                val intent = Intent(context, InstitutionMaintainMessageActivity::class.java)
                intent.putExtra("key_schema", 1)
                context.startActivity(intent)
            }
            6 -> {
                val intent = Intent(context, InstitutionMaintainDataActivity::class.java)
                intent.putExtra("key_schema", 1)
                context.startActivity(intent)
            }

        }
    }

    inner class InstitutionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text = itemView.findViewById<TextView>(R.id.item_institution_text)
        var layout = itemView.findViewById<ConstraintLayout>(R.id.item_institution_layout)

    }
}
