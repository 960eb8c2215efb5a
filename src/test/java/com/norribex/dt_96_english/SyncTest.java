/*
 * Checks the measurement sync run when MainActivity starts with a signed-in user. upload posts
 * readings straight to the server and returns their event ids, and local writes readings into the
 * local store with a flag and cacheFlag 1. stored reads those cached rows back, and onServer lists
 * every event id the server holds for a user. The first test mixes server-only readings, a local
 * reading flagged 2 for a server reading, and an unsent local reading, then expects both sides to
 * end with the same three readings. The second checks that a signed-in user not yet in the
 * database keeps its sync time.
 */
package com.norribex.dt_96_english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norribex.RobolectricBase;
import com.norribex.bean.NoteContentDetailBean;
import com.norribex.bean.UserBean;
import com.norribex.database.CemDb;
import com.norribex.network.AppClient;
import com.norribex.setting.DTPrefs;
import com.norribex.setting.GlobleUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.litepal.crud.DataSupport;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import rx.Subscriber;

/** On start, newer server readings come down once; unsent ones and deletions go up. */
public class SyncTest extends RobolectricBase {

    /**
     * Only time and PM2.5 vary; pm10 and aqi are fixed. The event_id in the answer identifies the
     * reading on the server.
     */
    private static String upload(String userId, long time, int pm2p5) throws Exception {
        String json = new JSONObject().put("user_id", userId).put("time_created", time).put("tz", "Asia/Shanghai")
                .put("pm2.5", pm2p5).put("pm10", 50).put("aqi", 40).toString();
        String answer = await((Subscriber<String> s) -> AppClient.getInstance().uploadMeasureData(null, s, json));
        return new JSONObject(answer).getString("event_id");
    }

    /** The event ids of the user's readings on the server. */
    private static Set<String> onServer(String userId) throws Exception {
        // Calls data/download directly with since 0, so every reading of the user is returned
        // whatever the app's own sync time is.
        Request request = new Request.Builder().url(DTPrefs.getInstance().getServerUrl() + "data/download")
                .post(new FormBody.Builder().add("user_id", userId).add("since", "0").build()).build();
        JSONArray data = new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONArray("data");
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getString("event_id"));
        }
        return ids;
    }

    /**
     * Flag 0 is used below for an unsent reading without event id, and 2 for a server reading to
     * be deleted; after the sync every row is expected to carry flag 1.
     */
    private static NoteContentDetailBean local(long time, int flag, String eventId) {
        NoteContentDetailBean b = new NoteContentDetailBean();
        b.setTime_created(time);
        b.setPm2p5(30);
        b.setFlag(flag);
        b.setEvent_id(eventId);
        b.setCacheFlag(1);
        CemDb.getDb().saveTmp(b);
        return b;
    }

    private static List<NoteContentDetailBean> stored() {
        return DataSupport.where("cacheFlag=?", "1").find(NoteContentDetailBean.class);
    }

    @Test
    public void downloadsNewerReadingsOnceAndUploadsLocalChanges() throws Exception {
        String uid = signUp();
        // The three readings are 3600 apart; the third is also stored locally with flag 2 and its
        // event id, so the sync must remove it from the server.
        String first = upload(uid, 1709600000, 11);
        String second = upload(uid, 1709603600, 12);
        String deleted = upload(uid, 1709607200, 13);
        NoteContentDetailBean marked = local(1709607200, 2, deleted);
        // The user id is set after saving, and update writes it back under the row's own id.
        marked.setUser_id(uid);
        marked.update(marked.getId());
        // An unsent reading with no event id, which the sync must upload.
        local(1709610800, 0, null);

        startMain();
        // Three rows expected: the first and second downloaded and the unsent one uploaded, all
        // flagged 1, with the deleted reading gone.
        waitFor(() -> stored().size() == 3 && DataSupport.where("flag=?", "1").find(NoteContentDetailBean.class).size() == 3);
        Set<String> local = new HashSet<>();
        for (NoteContentDetailBean b : stored()) {
            local.add(b.getEvent_id());
            assertEquals(uid, b.getUser_id());
        }
        assertTrue(local.contains(first) && local.contains(second));
        // The local event ids must equal the server's, so the deleted reading is gone from both
        // sides and the uploaded one carries a server id.
        assertEquals(onServer(uid), local);
        // The sync's data timestamp is kept on the global user and in CemDb's user row as the last
        // sync time.
        int timestamp = GlobleUserInfo.getInstance().getBean().getData_timestamp();
        assertTrue(timestamp > 0);
        assertEquals(timestamp, CemDb.getDb().getUserBean(uid).getLastSyncTimeStamp());

        // Downloading everything again adds nothing.
        assertTrue(await((Subscriber<Boolean> s) -> AppClient.getInstance().syncMeasureData(null, s, uid, timestamp, 0)));
        assertEquals(3, stored().size());
    }

    @Test
    public void signedInWithoutStoredAccountKeepsItsSyncTime() throws Exception {
        UserBean user = signIn("Ann");
        user.setFlag(1); // as the sign-in screens set it
        upload(user.getUser_id(), 1709600000, 11);
        // Timestamp 1 is set before start; after start the reading uploaded directly comes down,
        // and the stored user keeps exactly that 1 as its last sync time.
        user.setData_timestamp(1);
        start(MainActivity.class, null);
        waitFor(() -> stored().size() == 1 && CemDb.getDb().getUserBean(user.getUser_id()) != null);
        assertEquals(1, CemDb.getDb().getUserBean(user.getUser_id()).getLastSyncTimeStamp());
    }
}
