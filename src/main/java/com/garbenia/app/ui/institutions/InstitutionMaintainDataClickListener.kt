/*
 * Runs when the maintain-data screen is submitted. It compares the images now held by the license
 * and letter adapters with the qualifications saved on the stored user. Saved items no longer
 * shown are appended to the activity's tobedelet list, and the remaining new items are sorted into
 * license paths (type 1) or letter paths. If nothing changed, including the activity's
 * licenseuppaths and letteruppaths, it only shows a toast. With no deletions it calls
 * activity.uploadImages for each non-empty group; with deletions it sends one delete request and
 * leaves the new paths to the subscriber.
 */
package com.garbenia.app.ui.institutions

import android.view.View
import com.garbenia.getUser
import com.garbenia.app.model.InstitutionApplyQualficationMsg
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class InstitutionMaintainDataClickListener(private val activity: InstitutionMaintainDataActivity)
    : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        // Without at least one license image the click only shows a toast, and no comparison,
        // deletion or upload runs.
        if (activity.licenseadapter.getlist().size == 0) //必须传输营业执照
            ToastUtils.show("至少需要上传一张营业执照，请选择")
        else
        {
            // qualifications is the saved list on the stored user; the !! in the loop below throws
            // if the user, its institution or that list is null.
            val user = getUser(activity.mContext!!)
            val qualifications = user?.institution?.qualifications
            val licensepath = ArrayList<String>()
            val letterpath = ArrayList<String>()
            val license = activity.licenseadapter.getlist()
            // Letter items are appended so that one list holds every image now on screen, for both
            // the deletion check and the new-item check.
            license.addAll(activity.letteradapter.getlist())
            val notdelet = ArrayList<InstitutionApplyQualficationMsg>()
            LogUtil.e("msg",
                    "之前的图片：" + qualifications?.size.toString() + "之后的图片：" + license.size + "licensenumber"
                            + activity.licenseadapter.getlist() + "letternumber" + activity.letteradapter.getlist())
            // Saved items that are still shown are kept aside, and the others are appended to
            // tobedelet. Example: saved A and B, shown A and C, gives notdelet [A], and tobedelet
            // gains B.
            for (item in qualifications!!)//确定要删除的
            {
                if (license.contains(item))
                {
                    notdelet.add(item)
                }
                else
                    activity.tobedelet.add(item)
            }
            // Removing the kept items leaves only images that were not saved before; in the
            // example, only C remains.
            license.removeAll(notdelet)
            for (item in license)//确定要新增的
            {
                // Type 1 goes to license paths, and every other type, null included, goes to
                // letter paths; each item needs a non-null path.
                if (item.type != null && item.type == 1)
                    licensepath.add(item.path!!)
                else
                    letterpath.add(item.path!!)
            }
            LogUtil.e("msg",
                    "删除的图片：" + activity.tobedelet.size.toString() + "新增的营业执照：" + licensepath.size + "新增资质招牌：" + letterpath.size + "修改的营业执照："
                            + activity.licenseuppaths.size + "修改的资质：" + activity.letteruppaths.size)
            // All five counts at zero means no change; licenseuppaths and letteruppaths are filled
            // elsewhere on the activity and are only counted here.
            if (activity.tobedelet.size == 0 && licensepath.size == 0 && letterpath.size == 0
                    && activity.licenseuppaths.size == 0 && activity.letteruppaths.size == 0)//未作任何操作，直接返回
                ToastUtils.show("您尚未进行任何操作")
            else//检查完毕
            {
                // Without deletions the two groups upload independently with codes 1 and 2, so
                // both requests can start from one click.
                if (activity.tobedelet.size == 0)//不要删除图片了
                {
                    if (licensepath.size != 0)
                        activity.uploadImages(1, licensepath)
                    if (letterpath.size != 0)
                        activity.uploadImages(2, letterpath)
                }
                else
                {
                    // Each count from 1 to 6 has its own API overload and subscriber. The new
                    // paths go to the subscriber instead of being uploaded here. A count above 6
                    // matches no branch, so nothing is sent. Every id must be non-null.
                    // The subscribers read the paths through references.
                    val licenseRef = Ref.ObjectRef<ArrayList<String>>().apply { element = licensepath }
                    val letterRef = Ref.ObjectRef<ArrayList<String>>().apply { element = letterpath }
                    // The request runs on an io thread and its subscriber on the main thread; the
                    // activity is passed as both the screen and the context.
                    when (activity.tobedelet.size)
                    {   //按数量一次删除1到6张图片
                        6 -> ServiceGenerator.webApi().applyInstitutiondeletqualification(activity.tobedelet[0].id!!,
                                activity.tobedelet[1].id!!, activity.tobedelet[2].id!!,
                                activity.tobedelet[3].id!!, activity.tobedelet[4].id!!,
                                activity.tobedelet[5].id!!)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeleteQualificationSubscriber6(activity, licenseRef,
                                        letterRef, activity, true))
                        5 -> ServiceGenerator.webApi().applyInstitutiondeletqualification(activity.tobedelet[0].id!!,
                                activity.tobedelet[1].id!!, activity.tobedelet[2].id!!,
                                activity.tobedelet[3].id!!, activity.tobedelet[4].id!!)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeleteQualificationSubscriber5(activity, licenseRef,
                                        letterRef, activity, true))
                        4 -> ServiceGenerator.webApi().applyInstitutiondeletqualification(activity.tobedelet[0].id!!,
                                activity.tobedelet[1].id!!, activity.tobedelet[2].id!!,
                                activity.tobedelet[3].id!!)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeleteQualificationSubscriber4(activity, licenseRef,
                                        letterRef, activity, true))
                        3 -> ServiceGenerator.webApi().applyInstitutiondeletqualification(activity.tobedelet[0].id!!,
                                activity.tobedelet[1].id!!, activity.tobedelet[2].id!!)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeleteQualificationSubscriber3(activity, licenseRef,
                                        letterRef, activity, true))
                        2 -> ServiceGenerator.webApi().applyInstitutiondeletqualification(activity.tobedelet[0].id!!,
                                activity.tobedelet[1].id!!)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeleteQualificationSubscriber2(activity, licenseRef,
                                        letterRef, activity, true))
                        1 -> ServiceGenerator.webApi().applyInstitutiondeletqualification(activity.tobedelet[0].id!!)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeleteQualificationSubscriber1(activity, licenseRef,
                                        letterRef, activity, true))
                    }
                }
            }
        }
    }
}
