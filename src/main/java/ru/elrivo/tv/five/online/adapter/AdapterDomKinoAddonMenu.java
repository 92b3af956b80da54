/*
 * Renders sliding menu rows with a title, a video count, an icon and an optional trash button,
 * from a list of ItemDomKinoCategorySlidingMenu items. Rows are recycled through a ViewHolder
 * stored in each row's tag, so each bind resets the trash button, the highlight and the enabled
 * state left over from an earlier item. The highlight applies when an item's name equals
 * AndroidApplication.mSelectedMenuItemName. A negative id with a positive count shows a trash
 * button that opens a dialog on VideoGalleryActivitySerials, so the adapter must be constructed
 * with that activity.
 */
package ru.elrivo.tv.five.online.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrivo.tv.five.online.R;
import ru.elrivo.tv.five.online.VideoGalleryActivitySerials;
import ru.elrivo.tv.five.online.app.AndroidApplication;
import ru.elrivo.tv.five.online.item.ItemDomKinoCategorySlidingMenu;

public class AdapterDomKinoAddonMenu extends ArrayAdapter<ItemDomKinoCategorySlidingMenu> {

    private Resources resources;
    /**
     * Kept as an Activity because getView needs its layout inflater and the trash listener casts
     * it to VideoGalleryActivitySerials.
     */
    private Activity mContext;
    private int layoutResourceId;
    /**
     * getCount and getItem index this list directly; it is the same list passed to the superclass
     * constructor.
     */
    private ArrayList<ItemDomKinoCategorySlidingMenu> mAddonSlidingMenu;

    public AdapterDomKinoAddonMenu(Activity context, int layoutResourceId, ArrayList<ItemDomKinoCategorySlidingMenu> addonSlidingMenu) {
        super(context, layoutResourceId, addonSlidingMenu);
        this.mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.mAddonSlidingMenu = addonSlidingMenu;
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        return mAddonSlidingMenu.size();
    }

    @Override
    public ItemDomKinoCategorySlidingMenu getItem(int position) {
        return mAddonSlidingMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            // With a null parent the attachToRoot flag is ignored, and the returned view is the
            // inflated row itself.
            row = inflater.inflate(layoutResourceId, null, true);

            holder = new ViewHolder();
            holder.linearContainerView = (LinearLayout) row
                    .findViewById(R.id.containerAddonItem);
            holder.imgTrashView = (ImageView) row.findViewById(R.id.trashAddonItem);
            holder.txtTitleView = (TextView) row.findViewById(R.id.txtAddonTitle);
            holder.txtCountVideosView = (TextView) row
                    .findViewById(R.id.countAddonVideos);
            holder.imgAddonView = (ImageView) row.findViewById(R.id.imgAddonView);
            row.setTag(holder);

        } else {
            // A recycled row already carries its holder, so its child views are not looked up
            // again.
            holder = (ViewHolder) row.getTag();
        }

        ItemDomKinoCategorySlidingMenu itemCategorySM = getItem(position);

        // Set to hidden on every bind because a reused row may still show it; the tag keeps the
        // category id for the click listener.
        holder.imgTrashView.setVisibility(View.GONE);
        holder.imgTrashView.setTag(itemCategorySM.getIdCategory());

        // Items are matched by name, so two items with the same name are both highlighted, and the
        // static name must be non-null.
        if (AndroidApplication.mSelectedMenuItemName.equals(itemCategorySM.getName())) {
            holder.linearContainerView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_sliding_menu_item_pressed));
            holder.txtTitleView.setTextColor(mContext.getResources().getColor(R.color.text_on));
            holder.txtCountVideosView.setTextColor(mContext.getResources().getColor(R.color.text_on));
        } else {
            holder.linearContainerView.setBackgroundResource(R.drawable.selector_left_sliding_menu);
            holder.txtTitleView.setTextColor(mContext.getResources().getColor(R.color.text_off));
            holder.txtCountVideosView.setTextColor(mContext.getResources().getColor(R.color.text_off));
        }

        int addonRes;
        // Only id -2 gets icon_favorites_200, whatever its count; every other id, for example -1
        // or 12, gets icon_last_200.
        if (itemCategorySM.getIdCategory() == -2 && itemCategorySM.getCountCategoryVideos() == 0) {
            addonRes = R.drawable.icon_favorites_200;
        } else if (itemCategorySM.getIdCategory() == -2 && itemCategorySM.getCountCategoryVideos() != 0) {
            addonRes = R.drawable.icon_favorites_200;
        } else if (itemCategorySM.getIdCategory() == -1) {
            addonRes = R.drawable.icon_last_200;
        } else {
            addonRes = R.drawable.icon_last_200;
        }

        // A count of zero disables the container, and a positive count enables it again, since a
        // recycled row keeps its last enabled state.
        if(itemCategorySM.getCountCategoryVideos() == 0){
            holder.linearContainerView.setEnabled(false);
        } else {
            holder.linearContainerView.setEnabled(true);
        }

        // Id -1 with count 5 shows the trash button, while id -1 with count 0 and id 12 with count
        // 5 leave it hidden; the listener is reattached on every bind where the button shows.
        if(itemCategorySM.getIdCategory() < 0 && itemCategorySM.getCountCategoryVideos() > 0) {
            holder.imgTrashView.setVisibility(View.VISIBLE);
            holder.imgTrashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag holds the category id, passed on as the trash index; the context
                    // must be a VideoGalleryActivitySerials.
                    int indexTrash = Integer.parseInt(v.getTag().toString());
                    ((VideoGalleryActivitySerials)mContext).showMsgDialog(indexTrash, VideoGalleryActivitySerials.TRASH_DIALOG);
                }
            });
        }

        holder.txtTitleView.setText(itemCategorySM.getName());
        // Turning the count into a string makes setText treat it as text instead of as a string
        // resource id.
        holder.txtCountVideosView.setText((itemCategorySM.getCountCategoryVideos() + ""));
        holder.imgAddonView.setImageResource(addonRes);

        return row;
    }

    /**
     * Holds the five child views of a row so that lookups happen only when the row is first
     * inflated.
     */
    private static class ViewHolder {
        public TextView txtTitleView;
        public TextView txtCountVideosView;
        public LinearLayout linearContainerView;
        public ImageView imgAddonView;
        public ImageView imgTrashView;
    }
}
