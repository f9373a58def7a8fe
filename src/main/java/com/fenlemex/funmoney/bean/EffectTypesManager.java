/*
 * Keeps one process-wide list of effect types and hands it to callers through a ResultCallback. On
 * first use, getEffectType fills the list from the JSON array stored in the "EFFECTTYPE"
 * preference. If that preference is empty, it asks ApiService to fetch and then reads the same
 * preference again. Every caller receives the same list object.
 */
package com.fenlemex.funmoney.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.util.SharedPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EffectTypesManager implements Serializable {

    /**
     * This is the context from the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private Context context;

    private List<EffectType> effectTypes ;

    private static EffectTypesManager instance ;

    private EffectTypesManager(Context context){
        effectTypes = new ArrayList<EffectType>();
        this.context = context;
    }

    /**
     * Synchronized so that two threads calling at the same time still create only one instance.
     */
    public synchronized  static EffectTypesManager getInstance(Context context) {
        if(instance == null){
           instance = new EffectTypesManager(context);
        }
        return instance;
    }

    /**
     * Serves the list from memory, then from the "EFFECTTYPE" pref, then from a fetch, whose failure
     * is handed on. A parse error never calls back.
     */
    public void getEffectType(final ResultCallback callback){
        // The list counts as loaded once it has at least one item. An empty list means the cache
        // is read again.
        if(effectTypes.size() != 0){
            callback.onSuccess(effectTypes);
        }else {
            String effectType = SharedPrefs.getStringOrDefault(context, "EFFECTTYPE", "");
            // An empty preference value means nothing is cached. Example: a cached "[]" yields no
            // items, so the callback gets an empty list, and the next call parses the preference
            // again.
            if(!effectType.equals("")){
                try {
                    JSONArray jsonArray = new JSONArray(effectType);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String effect = jsonArray.getString(i);
                        // Each array element is read as a string and parsed into an EffectType by
                        // its own Gson call.
                        effectTypes.add(new Gson().fromJson(effect, EffectType.class));
                    }
                    callback.onSuccess(effectTypes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // 本地无缓存时先从服务器获取，再读取缓存
                ApiService.getInstance(context).fetchEffectTypes(new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The object passed to onSuccess is ignored; the list is rebuilt from the
                        // preference instead.
                        String effectType = SharedPrefs.getStringOrDefault(context, "EFFECTTYPE", "");
                        // If the preference is still empty after a successful fetch, no callback
                        // is made.
                        if (!effectType.equals("")) {
                            try {
                                JSONArray jsonArray = new JSONArray(effectType);
                                // Another fetch may have filled the list meanwhile.
                                effectTypes.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String effect = jsonArray.getString(i);
                                    effectTypes.add(new Gson().fromJson(effect, EffectType.class));
                                }
                                callback.onSuccess(effectTypes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Object object) {
                        callback.onError(object);
                    }
                });
            }
        }
    }
}
