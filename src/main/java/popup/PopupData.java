/*
 * Holds popup UI configuration as entries in one string-keyed map. It offers typed getters, some
 * with fallback sizes or counts, and setters that put values under fixed keys. It can also find a
 * view in an inflated layout by a type code and a tag. init must run first, because
 * setPackageName, the layout-id setters and persist all use the context or preferences it sets.
 * persist passes the map through StringUtils.mapToJson, Java-serializes that, Base64-encodes it
 * and stores the text through Prefs. writeExternal and readExternal carry the same mapToJson form
 * through Java serialization, and readExternal rebuilds the map from it.
 */
package popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import message.PushMessage;

/**
 * Getters cast whatever the map holds, so each value must have been stored with the key and type
 * its getter expects, or the cast throws ClassCastException.
 */
public class PopupData implements Externalizable {

    /**
     * Every getter and setter shares this one map. It is public, so outside code can put entries
     * too, and readExternal swaps in a whole new instance.
     */
    public HashMap settings = new HashMap();

    /**
     * init opens this on the "popupUI" file. Only setPackageName uses it, and that method throws
     * NullPointerException if init has not run.
     */
    private transient SharedPreferences prefs = null;
    /**
     * init sets this. setLayoutRichResId, setLayoutTextResId and persist dereference it, so they
     * must come after init.
     */
    private Context context = null;

    /**
     * Package used to resolve layout names to ids. It stays empty until setPackageName is called,
     * so call that before the layout-id setters.
     */
    private String packageName = "";

    /**
     * Breadth-first walk: the root comes first, then its children in child order, then the
     * grandchildren. For example, root R with children A (holding X) and B gives [R, A, B, X].
     * remove(0) on the ArrayList makes the queue first-in first-out.
     */
    private List collectDescendants(View root) {
        ViewGroup group = null;
        View child = null;
        List result = new ArrayList();
        List queue = new ArrayList();
        queue.add(root);

        while(!queue.isEmpty()) {
            View v = (View) queue.remove(0);
            result.add(v);
            // Only ViewGroups have children to enqueue; leaf views are just recorded.
            if (v instanceof ViewGroup) {
                group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    child = group.getChildAt(i);
                    queue.add(child);
                }
            }
        }

        return result;
    }

    /**
     * Compares the tag's toString() with tagName exactly, so case matters, and a view with no tag
     * never matches.
     */
    private Boolean matchesTag(View view, String tagName)
    {
        Boolean result = false;

        if(view.getTag() != null && view.getTag().toString().equals(tagName)) {
            result = true;
        }

        return result;
    }

    // Returns the first view of the given type whose tag equals tagName.
    public View findViewByTag(View rootView, int viewType, String tagName)
    {
        // The list is in breadth-first order, so the shallowest matching view wins. index tracks
        // the current view's position so it can be fetched again after the loop.
        List result = collectDescendants(rootView);
        int index=0;

        for(Iterator it = result.iterator(); it.hasNext();)
        {
            View _view = (View) it.next();
            Boolean done = false;
            // Codes are those returned by resolveViewType. Because the checks use instanceof,
            // subclasses match too: code 1 also finds a tagged Button (a TextView subclass), and
            // code 5 a tagged ImageButton (an ImageView subclass). Code 0, or any unlisted code,
            // matches nothing.
            switch(viewType)
            {
                case 1:
                    if(_view instanceof TextView)
                    {
                        done=matchesTag(_view,tagName);
                    }
                    break;
                case 2:
                    if(_view instanceof LinearLayout)
                    {
                        done=matchesTag(_view,tagName);
                    }
                    break;
                case 8:
                    if(_view instanceof RelativeLayout)
                    {
                        done=matchesTag(_view,tagName);
                    }
                    break;
                case 6:
                    if(_view instanceof Button)
                    {
                        done=matchesTag(_view,tagName);
                    }
                    break;
                case 7:
                    if(_view instanceof ImageButton)
                    {
                        done=matchesTag(_view,tagName);
                    }
                    break;
                case 5:
                    if(_view instanceof ImageView)
                    {
                        done=matchesTag(_view,tagName);
                    }
                    break;
                case 4:
                    if(_view instanceof ProgressBar)
                    {
                        done=matchesTag(_view,tagName);
                    }
                    break;
                case 3:
                    if(_view instanceof WebView) {
                        done=matchesTag(_view,tagName);
                    }
                    break;
            }

            // Stop while index still points at the match; otherwise move index to the next view.
            if(done) {
                break;
            }

            index++;
        }

        // If nothing matched, index equals the list size and get throws IndexOutOfBoundsException,
        // so the caller must know a matching view exists.
        return (View) result.get(index);
    }

    /**
     * Maps a type name, ignoring case, to the code that findViewByTag expects. For example,
     * "ImageButton" becomes "imagebutton" and then 7; any other name gives 0. viewType must not be
     * null, because toLowerCase is called on it.
     */
    public int resolveViewType(String viewType)
    {
        int view_type = 0;
        Logger.log(viewType);
        if(viewType.toLowerCase().equals("textview"))
            view_type = 1;
        else if(viewType.toLowerCase().equals("linearlayout"))
            view_type = 2;
        else if(viewType.toLowerCase().equals("webview"))
            view_type = 3;
        else if(viewType.toLowerCase().equals("progressbar"))
            view_type = 4;
        else if(viewType.toLowerCase().equals("imageview"))
            view_type = 5;
        else if(viewType.toLowerCase().equals("button"))
            view_type = 6;
        else if(viewType.toLowerCase().equals("imagebutton"))
            view_type = 7;
        else if(viewType.toLowerCase().equals("relativelayout"))
            view_type = 8;

        return view_type;
    }

    /**
     * Both listener types extend Serializable; the bottom-button setters store arrays of
     * ClickListener in settings.
     */
    public interface ClickListener extends Serializable {
        void onClick();
    }

    public interface TouchListener extends Serializable {
        void onTouch();
    }

    /**
     * Returns the element at index from the array stored by setBottomBtnTextClickListeners, or
     * null when no array was stored. An index past the end throws ArrayIndexOutOfBoundsException.
     */
    public ClickListener getBottomBtnTextClickListener(int index){
        ClickListener listener = null;
        if(settings.containsKey("bottom_btn_text_clickListener")) {
            ClickListener[] listeners = (ClickListener[]) settings.get("bottom_btn_text_clickListener");
            listener = listeners[index];
        }
        return listener;
    }

    public String getTopBackgroundColor() {
        return (String) settings.get("top_background_color");
    }
    /**
     * Unboxes the stored Integer, so a missing key throws NullPointerException. The same holds for
     * every int getter here that has no default or catch.
     */
    public int getTopBackgroundResId() {
        return (int) settings.get("top_background_res_id");
    }

    public Boolean getTopLayoutFlag() {
        return (Boolean) settings.get("top_layout_flag");
    }

    public int getTopTitleResId() {
        return (int) settings.get("top_title_res_id");
    }

    public String getTopTitleText() {
        return (String) settings.get("top_title_text_data");
    }

    public String getTopTextColor() {
        return (String) settings.get("top_text_color");
    }

    /**
     * Falls back to 25 only when the key is absent; a key mapped to null still throws when
     * unboxed.
     */
    public int getTopTextSize() {
        int text_size= 25;
        if(settings.containsKey("top_text_size"))
            text_size = (int) settings.get("top_text_size");
        return text_size;
    }

    //toptitle type
    public String getTopTitleType() {
        return (String) settings.get("top_title_type");
    }

    public String[] getXmlRichButtonTagNames() {
        return (String[]) settings.get("xml_rich_button_tag_name");
    }

    public String[] getXmlRichButtonTypes() {
        return (String[]) settings.get("xml_rich_button_type");
    }

    public String[] getXmlTextButtonTagNames() {
        return (String[]) settings.get("xml_text_button_tag_name");
    }

    public String[] getXmlTextButtonTypes() {
        return (String[]) settings.get("xml_text_button_type");
    }

    public String getPopupBackgroundColor() {
        return (String) settings.get("popup_background_color");
    }

    public int getPopupBackgroundResId() {
        return (int) settings.get("popup_background_res_id");
    }

    public String getBottomBackgroundColor() {
        return (String) settings.get("bottom_Background_color");
    }

    public int getBottomBackgroundResId() {
        return (int) settings.get("bottom_Background_res_id");
    }

    public String getContentBackgroundColor() {
        return (String) settings.get("content_background_color");
    }

    public int getContentBackgroundResId() {
        return (int) settings.get("content_background_res_id");
    }

    public String getContentTextColor() {
        return (String) settings.get("content_text_color");
    }

    /**
     * Defaults to 15 when the key is absent, by the same rule as getTopTextSize.
     */
    public int getBottomBtnTextSize() {
        int text_size= 15;
        if(settings.containsKey("bottom_btn_text_size"))
            text_size = (int) settings.get("bottom_btn_text_size");
        return text_size;
    }

    /**
     * Same containsKey fallback of 15 as the bottom button size, read from its own key.
     */
    public int getContentTextSize() {
        int text_size= 15;
        if(settings.containsKey("content_text_size"))
            text_size = (int) settings.get("content_text_size");
        return text_size;
    }

    public int[] getBottomBtnResIds() {
        return (int[]) settings.get("bottom_btn_res_id");
    }

    public String[] getBottomBtnTextNames() {
        return (String[]) settings.get("bottom_btn_text_name");
    }

    public String getBottomBtnTextColor() {
        return (String) settings.get("bottom_btn_text_color");
    }

    public String getPrefWebLinkUrl() {
        return (String) settings.get("pref_web_link_url");
    }

    public String getReadList() {
        return (String) settings.get("read_list");
    }

    /**
     * Any exception from the read gives 1 instead: NullPointerException for a missing key, or
     * ClassCastException for a value that is not an Integer.
     */
    public int getBottomRichBtnCount() {
        int bottom_rich_button_count;
        try {
            bottom_rich_button_count =  (int) settings.get("bottom_rich_btn_count");
        } catch (Exception e) {
            bottom_rich_button_count = 1;
        }
        return bottom_rich_button_count;
    }

    /**
     * Same lookup as getBottomRichBtnCount, but the fallback is 2.
     */
    public int getBottomRichBtnCountFallback() {
        int bottom_rich_button_count;
        try {
            bottom_rich_button_count = (int) settings.get("bottom_rich_btn_count");
        } catch (Exception e) {
            bottom_rich_button_count = 2;
        }
        return bottom_rich_button_count;
    }

    /**
     * Same index rules as getBottomBtnTextClickListener, applied to the array from
     * setBottomBtnRichClickListeners.
     */
    public PopupData.ClickListener getBottomBtnRichClickListener(int index){
        ClickListener listener = null;
        if(settings.containsKey("bottom_btn_rich_clickListener")) {
            ClickListener[] listeners = (ClickListener[]) settings.get("bottom_btn_rich_clickListener");
            listener = listeners[index];
        }
        return listener;
    }

    /**
     * The cast to TouchListener happens here, because the setter accepts any Object; a value of
     * another type throws ClassCastException.
     */
    public PopupData.TouchListener getWebLinkRichTouchListener(){
        TouchListener listener = null;
        if(settings.containsKey("web_link_rich_touchListener")) {
            listener = (TouchListener) settings.get("web_link_rich_touchListener");
        }
        return listener;
    }

    /**
     * Returns false both when the key is absent and when it maps to null.
     */
    public Boolean getXmlAndDefaultFlag() {
        if(settings.get("xml_and_default_flag") != null)
            return (Boolean) settings.get("xml_and_default_flag");
        else
            return false;
    }

    public int getLayoutRichResId() {
        return (int) settings.get("layout_rich_res_id");
    }

    public int getLayoutTextResId() {
        return (int) settings.get("layout_text_res_id");
    }

    public Boolean getBottomBtnTextState() {
        return (Boolean) settings.get("bottom_btn_text_state");
    }


    public void saveSettings() {
        persist();
    }

    /**
     * The activity is kept in the same map as the plain values; getMsgId reads it back.
     */
    public void setPopupActivity(Activity activity) {
        settings.put("popup_activity",activity);
    }

    public Activity getPopupActivity() {
        return (Activity) settings.get("popup_activity");
    }

    // The message id of the popup activity's push extras.
    public String getMsgId() {
        // Needs setPopupActivity first, or this throws NullPointerException. The id comes from a
        // PushMessage built from that activity's intent extras.
        return new PushMessage(getPopupActivity().getIntent().getExtras()).msgId;
    }

    /**
     * Varargs store the array itself: passing an existing array stores that same reference, so
     * later changes to it show through the getter. This holds for every varargs setter here.
     */
    public void setBottomBtnTextNames(String ...value)
    {
        settings.put("bottom_btn_text_name", value);
    }

    public void setReadList(String value)
    {
        settings.put("read_list", value);
    }

    public void setXmlAndDefaultFlag(Boolean flag)
    {
        settings.put("xml_and_default_flag", flag);
    }

    public void setBottomRichBtnCount(int value) {
        settings.put("bottom_rich_btn_count", value);
    }

    public void setBottomTextBtnCount(int value) {
        settings.put("bottom_text_btn_count", value);
    }

    public void setBottomBtnTextClickListeners(ClickListener ...listeners)
    {
        settings.put("bottom_btn_text_clickListener", listeners);
    }

    public void setBottomBtnTextState(Boolean value)
    {
        settings.put("bottom_btn_text_state", value);
    }

    /**
     * Accepts any Object; the TouchListener type is only checked when getWebLinkRichTouchListener
     * casts it.
     */
    public void setWebLinkRichTouchListener(Object listener)
    {
        settings.put("web_link_rich_touchListener", listener);
    }

    /**
     * getIdentifier resolves the layout name within packageName and returns 0 when no such layout
     * exists. This needs init and setPackageName to have run first.
     */
    public void setLayoutRichResId(String value) {
        int layout_id = context.getResources().getIdentifier(value, "layout", packageName);
        settings.put("layout_rich_res_id", layout_id);
    }

    public void setLayoutTextResId(String value) {
        int layout_id = context.getResources().getIdentifier(value, "layout", packageName);
        settings.put("layout_text_res_id", layout_id);
    }

    public void setBottomBtnRichClickListeners(ClickListener ...listeners)
    {
        settings.put("bottom_btn_rich_clickListener", listeners);
    }

    public void setPrefWebLinkUrl(String url)
    {
        settings.put("pref_web_link_url", url);
    }

    /**
     * Builds "#" followed by the hex of r, g and b in that order, with no alpha part.
     */
    public void setContentTextColor(int r, int g, int b) {
        String color_str = "#" + StringUtils.toHex(r) + StringUtils.toHex(g) + StringUtils.toHex(b);
        settings.put("content_text_color", color_str);
    }


    /**
     * Puts alpha first in the string, even though a is the last argument: the order is a, r, g, b.
     */
    public void setPopupBackgroundColor(int r, int g, int b, int a) {
        String color_str = "#" + StringUtils.toHex(a) + StringUtils.toHex(r) + StringUtils.toHex(g) + StringUtils.toHex(b);
        settings.put("popup_background_color",color_str);
    }

    //toptitle type
    public void setTopTitleType(String type)
    {
        settings.put("top_title_type",type);
    }

    //toplayout flag
    public void setTopLayoutFlag(Boolean flag)
    {
        settings.put("top_layout_flag",flag);
    }

    public void setTopTitleText(String text) {
        settings.put("top_title_text_data", text);
    }

    public void setTopTextColor(int r, int g, int b) {
        String color_str = "#" + StringUtils.toHex(r) + StringUtils.toHex(g) + StringUtils.toHex(b);
        settings.put("top_text_color", color_str);
    }

    public void setXmlRichButtonTagNames(String ...value) {
        settings.put("xml_rich_button_tag_name", value);
    }

    public void setXmlRichButtonTypes(String ...type){
        settings.put("xml_rich_button_type", type);
    }

    public void setXmlTextButtonTagNames(String ...value) {
        settings.put("xml_text_button_tag_name", value);
    }

    public void setXmlTextButtonTypes(String ...type) {
        settings.put("xml_text_button_type", type);
    }

    /**
     * Writes to the "popupUI" preferences under "packagename" and commits synchronously. prefs
     * stays null until init, so this must follow init.
     */
    public void setPackageName(String name) {
        SharedPreferences.Editor prefs_editor = prefs.edit();
        packageName = name;
        prefs_editor.putString("packagename", packageName);
        prefs_editor.commit();
    }

    /**
     * Must run before setPackageName, the layout-id setters and persist.
     */
    public void init(Context ctx) {
        context = ctx;
        prefs = context.getSharedPreferences("popupUI", Context.MODE_PRIVATE);
    }

    // Stores the settings map, serialized and Base64-encoded, in the preferences.
    public void persist() {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;

        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // The map goes through mapToJson, then the object stream, then Base64. The text is
            // saved under "pref_popup_setting" in the Prefs file, which is separate from the
            // "popupUI" preferences used by setPackageName.
            oos.writeObject(StringUtils.mapToJson(settings));
            String serialized = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            Prefs prefs = new Prefs(context);
            prefs.putString("pref_popup_setting", serialized);
        } catch(JSONException e) {
            Logger.log(e.getMessage());
        } catch(IOException e) {
            Logger.log(e.getMessage());
        } finally {
            // Only the object stream is closed; closing it also closes bos, which holds no system
            // resource.
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // Reads one object and casts it to String, then parses it as JSON text; this pairs with
        // writeExternal.
        String serialized = (String) objectInput.readObject();
        try {
            // On success the whole map is replaced; on JSONException the previous map stays and
            // the error is only logged.
            settings = StringUtils.jsonToMap(new JSONObject(serialized));
        } catch(JSONException e) {
            Logger.log(e.getMessage());
        }
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        try {
            // A JSONException is only logged, and in that case no object is written.
            objectOutput.writeObject(StringUtils.mapToJson(settings));
        } catch(JSONException e) {
            Logger.log(e.getMessage());
        }
    }
}
