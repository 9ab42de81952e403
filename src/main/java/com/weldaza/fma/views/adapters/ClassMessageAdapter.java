/*
 * Feeds an expandable list in which each group row is one ClassData entry and each child row is
 * one of that class's merged messages. A group row shows the class's full start date and short
 * time, its description name, and a colored status icon. Group rows cache their subviews in a
 * GroupHolder stored as the view tag. Child views are the inflated layout used directly as a
 * TextView, with message text first mapped to a string resource. The list passed in is held rather
 * than copied, so later changes to it change the counts and rows.
 */
package com.weldaza.fma.views.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassDescription;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassMessageAdapter extends BaseExpandableListAdapter {
    private ArrayList<ClassData> classes;
    private Context context;
    /**
     * Both formats are built once in the constructor and reused for every group row: a SHORT time
     * and a FULL date in the default locale.
     */
    private final DateFormat timeFormat;
    private final DateFormat dateFormat;

    public ClassMessageAdapter(Context context, ArrayList<ClassData> classes) {
        this.timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        this.dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        this.classes = classes;
        this.context = context;

    }

    @Override
    public int getGroupCount() {
        return classes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the size of the merged message list, the same list that getChild indexes,
        // so the two must stay in step.
        return classes.get(groupPosition).getMergedMessages().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return classes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return classes.get(groupPosition).getMergedMessages().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return classes.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from the message's hashCode, so equal messages share an id; hasStableIds
        // returning false tells the list not to depend on them.
        return getChild(groupPosition, childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder holder;
        // A holder is created only when a row is inflated; its tag is read back just below for
        // both new and recycled rows.
        if (convertView == null) {
            holder = new GroupHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.class_message_row, parent, false);
            holder.iconView = (IconTextView) convertView.findViewById(R.id.iconAwesome);
            holder.nameView = (TextView) convertView.findViewById(R.id.className);
            holder.dateView = (TextView) convertView.findViewById(R.id.classDate);
            convertView.setTag(holder);
        }

        holder = (GroupHolder) convertView.getTag();

        ClassData classData = classes.get(groupPosition);
        Date d = classData.getStartDateTime();
        // A null start clears the text so a recycled row does not keep another class's date.
        if (d != null) {
            String formattedDate = dateFormat.format(d) + " - " + timeFormat.format(d);
            holder.dateView.setText(formattedDate);
        } else {
            holder.dateView.setText("");
        }


        ClassDescription description = classData.getClassDescription();
        // A missing description gives a blank name, which also overwrites recycled text.
        String className = description != null ? description.getName() : "";
        holder.nameView.setText(className);

        // Classes with no added action get a ban icon in the cancel color, and the rest get a
        // check circle in the success color. The braces are Iconify markup that IconTextView
        // renders as the glyph.
        if (!classData.hasAddedAction()) {
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.cancelAction));
            holder.iconView.setText("{" + FontAwesomeIcons.fa_ban.key() + "}");
        } else {
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.successAction));
            holder.iconView.setText("{" + FontAwesomeIcons.fa_check_circle_o.key() + "}");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.class_message_row_child, parent, false);
        }
        String msg = getChild(groupPosition, childPosition).toString();
        // R.string.empty_message means the message has no matching resource, so the raw text is
        // shown instead.
        int id = AddClientsToClassesResponse.convertMessageToStringResource(msg);

        // This cast relies on the child layout's root being a TextView.
        TextView tv = (TextView) convertView;

        if (id != R.string.empty_message) {
            tv.setText(id);
        } else {
            tv.setText(msg);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches the three subviews so findViewById runs only once per inflated group row.
     */
    private class GroupHolder {
        IconTextView iconView;
        TextView nameView;
        TextView dateView;

    }

}
