/*
 * Holds the views of one ad grid cell, found once by id in the inflated item view so the adapter's
 * bind step can set the icon, name and badge without looking them up again.
 */
package allatia.myphotoloveheart.namelivewallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdViewHolderView extends RecyclerView.ViewHolder {

    /**
     * appnew is the badge image that the adapter shows and blinks, or hides, for each item.
     */
    public ImageView   appicon,appnew;
    public TextView    appname;
    public RelativeLayout rel_cardList;

    public AdViewHolderView(View itemView)
    {
        super(itemView);
        this.appicon      = (ImageView) itemView.findViewById(R.id.appicon);
        this.appnew       = (ImageView) itemView.findViewById(R.id.appnew);
        this.appname      = (TextView) itemView.findViewById(R.id.appname);
        this.rel_cardList = (RelativeLayout) itemView.findViewById(R.id.rel_cardList);
    }
}
