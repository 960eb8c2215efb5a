/*
 * Wraps the LitePal database behind one shared instance and provides queries over cached
 * NoteContentDetailBean rows (cacheFlag 1), plus lookups for stored user and third-party login
 * beans. Cached rows are saved, merged by creation time, de-duplicated by event id, filtered by
 * upload flag and deleted per user. getTmpInfo reads the time range of stored rows.
 * handleTempRequest then walks chart time windows from ChartTimeTool, calling getTemp for each
 * window until one holds data. closeDb drops both the connection and the instance, so the next
 * getDb opens a fresh one.
 */
package com.norribex.database;

import android.database.sqlite.SQLiteDatabase;

import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bean.ThirdBean;
import com.norribex.bean.UserBean;
import com.norribex.ui.myview.ChartTimeTool;
import com.norribex.ui.myview.EnumTimeType;
import com.norribex.ui.myview.Enum_ChartOrientation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

/**
 * 数据库帮助类
 */

public class CemDb {

    /**
     * Shared instance; closeDb sets it to null so that getDb builds a new one.
     */
    private static CemDb instance;

    private SQLiteDatabase db;

    private CemDb() {
        super();
        this.db = Connector.getDatabase();
    }

    /**
     * 获取当前数据库实例, 需要最后调用 closeDb()
     */
    synchronized public static CemDb getDb() {
        // The method-level synchronized already serialises callers, so the inner lock adds no
        // further condition.
        if (instance == null){
            synchronized (CemDb.class){
                if (instance == null){
                    instance = new CemDb();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭数据库
     */
    public void closeDb() {
        // The instance is nulled as well, so a later getDb constructs a new CemDb with a new
        // connection from Connector.
        if (db != null) {
            db.close();
            db = null;
        }
        instance = null;
    }


    public void saveTmp(NoteContentDetailBean bean){
        bean.save();
    }

    public void updateTmp(NoteContentDetailBean bean){
        // Looks for an existing cached row with the same user and creation time. When one is
        // found, it takes the new event_id and is marked uploaded (flag 1). Otherwise the incoming
        // bean is stored as a new row.
        NoteContentDetailBean tempInfo = DataSupport.where("user_id=? and time_created=? and cacheFlag=?",bean.getUser_id(),String.valueOf(bean.getTime_created()),String.valueOf(1)).findFirst(NoteContentDetailBean.class);
        if(tempInfo!=null){
            tempInfo.setEvent_id(bean.getEvent_id());
            tempInfo.setFlag(1);
            tempInfo.save();
        }else{
            bean.save();
        }
    }

    public void saveTmpInfo(List<NoteContentDetailBean> list){
        for(int i=0;i<list.size();i++){
            NoteContentDetailBean bean = list.get(i);
            // A row whose event_id already exists among cached rows is skipped, so saving the same
            // list twice stores no duplicates.
            bean.saveIfNotExist("event_id=? and cacheFlag=?",bean.getEvent_id(),String.valueOf(1));
        }
    }

    public void deleteTmpInfo(String uid,String eid){
        DataSupport.deleteAll(NoteContentDetailBean.class,"user_id=? and event_id=? and cacheFlag=?",uid,eid,String.valueOf(1));
    }
    public void deleteTmpInfo(String uid,long create_time){
        DataSupport.deleteAll(NoteContentDetailBean.class,"user_id=? and time_created=? and cacheFlag=?",uid,String.valueOf(create_time),String.valueOf(1));
    }

    /**
     * Issues one delete per event id; an empty list deletes nothing.
     */
    public void deleteTmpInfo(String uid,List<String> list){
        for(int i=0;i<list.size();i++){
            DataSupport.deleteAll(NoteContentDetailBean.class,"user_id=? and event_id=? and cacheFlag=?",uid,list.get(i),String.valueOf(1));
        }
    }

    public List<NoteContentDetailBean> getUnloginTmpInfo(int flag){
        // Unlike getTmpInfo, this ignores user_id and returns cached rows of every user that have
        // the given flag.
        return DataSupport.where("flag=? and cacheFlag=?",String.valueOf(flag),String.valueOf(1)).find(NoteContentDetailBean.class);
    }

    /**
     *
     * @param flag 0 未上传 1..已上传
     */
    public List<NoteContentDetailBean> getTmpInfo(String uid,int flag){
        return DataSupport.where("user_id=? and flag=? and cacheFlag=?",uid,String.valueOf(flag),String.valueOf(1)).find(NoteContentDetailBean.class);
    }


    public void deleteTmpInfo(String uid,int flag){
        DataSupport.deleteAll(NoteContentDetailBean.class,"user_id=? and flag=? and cacheFlag=?",uid,String.valueOf(flag),String.valueOf(1));
    }


    public List<NoteContentDetailBean> getTmpInfo(Date date, Enum_ChartOrientation orientation,EnumTimeType enumTimeType)
    {
        // max and min come from all NoteContentDetailBean rows, not only cached ones. time_created
        // is in seconds, hence the *1000 when building the Date objects.
        db.beginTransaction();
        try {
            long maxTime = DataSupport.select("time_created").max(NoteContentDetailBean.class,"time_created",Long.class);
            long minTime = DataSupport.select("time_created").min(NoteContentDetailBean.class,"time_created",Long.class);
            // A max of 0 is treated as an empty table and yields null. The return inside try skips
            // setTransactionSuccessful, but finally still ends the transaction; any exception also
            // ends in the null below.
            if(maxTime != 0 ) {
                return handleTempRequest(date,orientation ,enumTimeType ,new Date(maxTime*1000),new Date(minTime*1000));
            }
            db.setTransactionSuccessful();
        }catch (Exception e){

        }
        finally {
            db.endTransaction();
        }
        return null;
    }

    private List<NoteContentDetailBean> handleTempRequest(Date date, Enum_ChartOrientation orientation, EnumTimeType enumTimeType, Date maxDate, Date minDate) {
        List<Date> times = new ArrayList<>();
        List<NoteContentDetailBean> beans = null ;
        switch (orientation)
        {
            case None:
            {
                // With no anchor date, the newest stored time is used. An anchor after maxDate or
                // before minDate returns null at once.
                if ( date == null)
                    date = maxDate;
                else
                {
                    if (checkAferDate(date,maxDate))
                        return null;
                    if (checkBeforeDate(date,minDate))
                        return null;
                }
                // The window's first and last dates bound the query.
                times = ChartTimeTool.getInstance().getCurrentTime(enumTimeType, date);
                beans = getTemp(times.get(0), times.get(times.size() - 1) );
                if(beans != null && beans.size() >0 )
                {
                    return beans;
                }
                else
                {
                    return null;
                }
            }
            case Left:
            {
                // Left steps backwards one window at a time from the anchor, returns the first
                // non-empty window, and stops once a window starts before minDate.
                if (checkBeforeDate(date,minDate))
                    return null;
                times = ChartTimeTool.getInstance().getUpTime(enumTimeType, date);
                Date _date = times.get(0);
                beans = getTemp(_date, times.get(times.size() - 1));
                do {
                    if (beans != null && beans.size() > 0)
                        return beans;
                    // Each further step asks for the window before the previous window's start
                    // date.
                    times = ChartTimeTool.getInstance().getUpTime(enumTimeType, _date);
                    _date = times.get(0);
                    beans = getTemp(_date, times.get(times.size() - 1));
                    if (beans != null && beans.size() > 0)
                        return beans;
                }
                while (!checkBeforeDate(_date, minDate));
                return null;
            }
            case Right:
            {
                // Right mirrors Left: it steps forward from each window's end date and stops once
                // a window ends after maxDate.
                if (checkAferDate(date,maxDate))
                    return null;
                times = ChartTimeTool.getInstance().getNextTime(enumTimeType, date);
                Date _date = times.get(0);
                Date _max_date = times.get(times.size() - 1);
                beans = getTemp(_date, _max_date);
                do {
                    if (beans != null && beans.size() > 0)
                        return beans;
                    times = ChartTimeTool.getInstance().getNextTime(enumTimeType,_max_date);
                    _date = times.get(0);
                    _max_date = times.get(times.size() - 1 );
                    beans = getTemp(_date, _max_date );
                    if (beans != null && beans.size() > 0)
                        return beans;
                }
                while (!checkAferDate(_max_date,maxDate));
                return null;
            }
        }
        // Any orientation outside the three cases falls through to null.
        return null;
    }


    /**
     * 判断 date 是否在 _date 后面
     * @param date
     * @param _date
     * @return true：为在后面 false：为在前面
     */
    private boolean checkAferDate(Date date ,Date _date)
    {
        if(date.after(_date))
        {
            return true;
        }
        return false;
    }

    /**
     * 判断 date 是否在 _date 前面
     * @param date
     * @param _date
     * @return true：为在前面 false：为在后面
     */
    private boolean checkBeforeDate(Date date ,Date _date)
    {
        if (date.before(_date))
        {
            return true;
        }
        return false;
    }


    /**
     * 查询时间范围内（含两端）的缓存数据，无数据时返回 null
     *
     * @param s_date 开始时间
     * @param e_date 结束时间
     */
    public List<NoteContentDetailBean> getTemp(Date s_date, Date e_date ) {
        // Milliseconds are divided by 1000 to match time_created in seconds. Rows with flag 2 are
        // excluded, and results come sorted oldest first.
        List<NoteContentDetailBean> list =
                DataSupport.where("time_created>=? and time_created<=? and flag!=? and cacheFlag=?",
                        String.valueOf(s_date.getTime()/1000), String.valueOf(e_date.getTime()/1000),
                        String.valueOf(2),String.valueOf(1)).
                        order("time_created asc").find(NoteContentDetailBean.class);
        if (list != null && list.size() > 0)
        {
            return list;
        } else
        {
            return null;
        }
    }

    public void saveOrUpdateUserBean(UserBean uBean)
    {
        // Matches by user_id among rows with flag 1 and updates that row by its id; otherwise the
        // bean is inserted.
        UserBean b = getUserBean(uBean.getUser_id());
        if (b != null)
            uBean.update(b.getId());
        else
            uBean.save();
    }

    public void saveOrUpdateThirdBean(ThirdBean ndb)
    {
        // Rows are keyed by user and loginType, so repeated calls keep one row per user and login
        // type.
        ThirdBean res = DataSupport.where("user_id=? and loginType=?"
                , ndb.getUser_id() ,String.valueOf(ndb.getLoginType())).findFirst(ThirdBean.class);
        if (res != null)
            ndb.update(res.getId());
        else
            ndb.saveFast();
    }

    public UserBean getUserBean(String userid)
    {
        return DataSupport.where("user_id=? and flag=?", userid, String.valueOf(1)).findFirst(UserBean.class);
    }

}
