/*
 * Shows scenes as grid cells and, unless hideAddSceneView is set, one extra trailing cell that
 * reveals the "add new" layout. Each scene cell shows the scene's name, its icon and iconColor
 * strings as text, and the last character of its description. A cell is highlighted when the
 * scene's id is in selectIds. The adapter keeps the caller's selectIds list itself, so the caller
 * can change the selection and call notifyDataSetChanged to redraw.
 */
package com.aliyun.iot.ilop.demo.page.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.demo.tgData.Scene;
import com.tengen.master.R;

import java.util.ArrayList;
import java.util.List;

public class SceneGridViewAdapter extends BaseAdapter {

    private Context context;
    List<Scene> sceneList;
    /**
     * The constructor replaces this with the caller's list, so selection changes made to that list
     * show on the next redraw.
     */
    private List<String> selectIds = new ArrayList<>();
    private boolean hideAddSceneView = false;
    public SceneGridViewAdapter(Context context, List<Scene> sceneLis, List<String> selectIds, boolean hideAddSceneView) {
        this.context = context;//生成Context上下文对象
        sceneList = sceneLis;
        this.selectIds = selectIds;
        this.hideAddSceneView = hideAddSceneView;
        // A null scene list becomes empty, leaving either no cells or just the add cell.
        if(sceneList == null){
            sceneList = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        // For example, 3 scenes give 3 cells when the add cell is hidden and 4 otherwise, with
        // position 3 being the add cell.
        if (hideAddSceneView){
            return sceneList.size();
        }else {
            return sceneList.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        //获取指定位置的条目对象
        if (position >= sceneList.size()) {
            return null;
        }
        return sceneList.get(position);
    }

    @Override
    public long getItemId(int position) {//获取指定位置条目的ID
        // The add cell gets -1 so it cannot be mistaken for a scene's id.
        if (position >= sceneList.size()) {
            return -1;
        }

        // The id is the scene's status, not its position, so scenes with the same status share an
        // id.
        return sceneList.get(position).status;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) { //判断条目是否被回收或第一次被创建
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.device_panel_grid, null);
            //获取控件
            holder.device_panel_bg = (RelativeLayout) convertView.findViewById(R.id.device_panel_bg);
            holder.device_name = (TextView) convertView.findViewById(R.id.device_name);
            holder.device_date = (TextView) convertView.findViewById(R.id.device_date);
            holder.timer_type = (TextView) convertView.findViewById(R.id.timer_type);
            holder.switch_type = (TextView) convertView.findViewById(R.id.switch_type);
            holder.device_add_new = (LinearLayout) convertView.findViewById(R.id.device_add_new);
            holder.device_source_image = (ImageView) convertView.findViewById(R.id.device_source_image);
            holder.device_select_image = (ImageView) convertView.findViewById(R.id.device_select_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Resets the background first so a recycled cell that was selected does not keep the
        // highlight.
        holder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_grid_normal);
        // The add cell returns before any scene fields are set, so text and images from a recycled
        // cell stay as they were.
        if (position >= sceneList.size()) {
            holder.device_add_new.setVisibility(View.VISIBLE);
            return convertView;
        } else {
            holder.device_add_new.setVisibility(View.GONE);
        }
        Scene scene = sceneList.get(position);
        // A null scene skips all binding, leaving the reset background and whatever text the
        // recycled cell held.
        if (scene != null) {
            String strName = scene.name;
            String desc = scene.description;
            // Shows only the last character of the description, e.g. "...on1" gives "1". An empty
            // or missing description shows nothing.
            String lastChar = desc == null || desc.isEmpty() ? "" : desc.substring(desc.length() - 1, desc.length());
            // TextView needs to be selected for marquee scrolling, which applies when the layout
            // sets that ellipsize mode.
            holder.device_name.setSelected(true);
            holder.device_name.setText(strName);
            // The date view shows the scene's icon string and the timer view shows its iconColor
            // string as plain text.
            holder.device_date.setText(scene.icon);
            holder.switch_type.setText(lastChar);
            holder.timer_type.setText(scene.iconColor);
            holder.switch_type.setVisibility(View.VISIBLE);
            holder.timer_type.setVisibility(View.VISIBLE);
            holder.device_source_image.setVisibility(View.GONE);
            holder.device_select_image.setVisibility(View.GONE);

            // Selection is matched by scene id through List.contains, so ids are compared with
            // equals.
            if (selectIds.contains(scene.id)) {
                holder.device_select_image.setVisibility(View.VISIBLE);
                holder.device_panel_bg.setBackgroundResource(R.drawable.device_grid_select);
            } else {
                holder.device_select_image.setVisibility(View.GONE);
                holder.device_panel_bg.setBackgroundResource(R.drawable.device_panel_grid_normal);
            }

        }

        return convertView;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only changes the flag; getCount picks up the change once the caller calls
     * notifyDataSetChanged.
     */
    public void setAddSceneView(boolean hideAddSceneView) {
        this.hideAddSceneView = hideAddSceneView;
    }

    public static class ViewHolder {
        ImageView device_source_image;
        public ImageView device_select_image;
        TextView device_name;
        TextView timer_type;
        TextView switch_type;
        LinearLayout device_add_new;

        TextView device_date;
        public RelativeLayout device_panel_bg;
    }


}
