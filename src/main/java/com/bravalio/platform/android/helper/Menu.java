/*
 * Turns a JSON help-menu description into a tree of nodes and marks the global target node during
 * parsing. Each constructor call sets its title, parent, sibling index and article id. It checks
 * that node against the configured target title and id, then recurses over the "list" array.
 * Entries that carry their own "list" become nested Menu nodes, and the rest become Document
 * leaves.
 */
package com.bravalio.platform.android.helper;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu extends DocumentObject{
    private ArrayList<DocumentObject> subObjects = null;
    public Menu(JSONObject jsonObject, Menu parentMenu, int siblingNo){
        this.setParentMenu(parentMenu);
        subObjects = new ArrayList<DocumentObject>();
        String temp = jsonObject.optString("desc","");
        setTitle(temp);
        XinydUtils.logE("temp: " + temp);
        // A node matching either the target title or the target article id becomes
        // Constant.targetDocumentObject. A later match during the same parse overwrites an earlier
        // one, so the last match in depth-first order wins.
        if(!TextUtils.isEmpty(temp)&&temp.equals(Constant.helperTargetTiele)){
            Constant.targetDocumentObject = this;
        }
        articleId = jsonObject.optInt("article_id",-1);
        if(articleId != -1&&articleId == Constant.helperTargetId){
            Constant.targetDocumentObject = this;
        }
        JSONArray tempArray = jsonObject.optJSONArray("list");
        XinydUtils.logE("tempArray.length() : " + (tempArray != null ? tempArray.length() : 0));
        setSiblingsNo(siblingNo);
        if(tempArray!=null){
            for(int i = 0; i < tempArray.length(); i++){
                try {
                    JSONObject o = tempArray.optJSONObject(i);
                    // The presence of a "list" array, even an empty one, decides between a nested
                    // Menu and a leaf Document. A child's index within its parent's array becomes
                    // that child's sibling number.
                    JSONArray arr = o.optJSONArray("list");
                    if(arr!=null){
                        subObjects.add(new Menu(o,this,i));
                    }else{
                        subObjects.add(new Document(o,this,i));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            // Only a node without a "list" array reaches this. Children are only built as Menu
            // when their array exists, so in practice this applies to the root object.
            throw new IllegalArgumentException("参数错误");
        }
    }

    public ArrayList<DocumentObject> getSubObjects(){
        return subObjects;
    }
}
