/*
 * Feeds a RecyclerView of home-screen buttons, one for each FiTHomeScreen.HomeBtns value in the
 * supplied list, in list order. Each bind looks up the button's background, top icon, title and
 * notification dot through four switch helpers keyed on the enum value, all reading resources
 * through the stored context. The bound enum value is stored in the button's tag. When the context
 * implements View.OnClickListener, that context becomes the click handler, so one listener can
 * tell the buttons apart by reading the tag.
 */
package com.bridatro.goalus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridatro.goalus.R;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.model.Team;
import com.bridatro.goalus.model.TeamManager;

import java.util.ArrayList;

public class HomeBtnAdapter extends RecyclerView.Adapter<HomeBtnAdapter.ViewHolder> {

    /**
     * The empty list is replaced in the constructor by the caller's list, which is kept by
     * reference rather than copied, so the caller's list decides item count and order.
     */
    private ArrayList<FiTHomeScreen.HomeBtns> mData = new ArrayList<>();
    /**
     * Used for every drawable and string lookup. When it implements View.OnClickListener, it is
     * also the click handler for every button.
     */
    private Context mContext;

    public HomeBtnAdapter(Context context, ArrayList<FiTHomeScreen.HomeBtns> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout params
        // while leaving RecyclerView to attach it. The cast requires l_homebtn's root to be a
        // RelativeLayout, which is the type ViewHolder takes.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.l_homebtn, parent, false);
        return new ViewHolder(rl);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FiTHomeScreen.HomeBtns homeBtn = mData.get(position);

        // Visibility is set on every bind because holders are recycled. INVISIBLE rather than GONE
        // keeps the dot's space reserved, so hiding it does not shift other views in the row.
        holder.mNotification.setVisibility(showNotification(homeBtn) ? View.VISIBLE : View.INVISIBLE);

        Drawable background = getBackgroundForHomeBtn(homeBtn);
        holder.mHomeBtn.setBackground(background);

        Drawable icon = getIconForHomeBtn(homeBtn);
        // The icon goes in the top slot, above the text. A null icon clears any icon left from a
        // recycled holder, which is how EVoetbalzoneButton ends up with none.
        holder.mHomeBtn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

        String title = getTitleForHomeBtn(homeBtn);
        holder.mHomeBtn.setText(title);

        // The shared listener reads this tag to know which button was pressed; for example, a tap
        // on the team button hands it a view whose getTag() is ETeamButton.
        holder.mHomeBtn.setTag(homeBtn);
        // If the context is not a listener, this adapter sets no click listener and taps on the
        // buttons do nothing here.
        if (mContext instanceof View.OnClickListener) {
            holder.mHomeBtn.setOnClickListener((View.OnClickListener) mContext);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Only EVoetbalzoneButton gets vz_button; every other value falls to the default home_btn
     * background.
     */
    private Drawable getBackgroundForHomeBtn(FiTHomeScreen.HomeBtns homeBtn) {
        Drawable background;
        switch (homeBtn) {
            case EVoetbalzoneButton:
                background = mContext.getResources().getDrawable(R.drawable.vz_button);
                break;
            default:
                background = mContext.getResources().getDrawable(R.drawable.home_btn);
                break;
        }
        return background;
    }

    /**
     * Each listed button maps to its own home_icon drawable. EVoetbalzoneButton and any value
     * without a case return null, so that button shows no icon.
     */
    private Drawable getIconForHomeBtn(FiTHomeScreen.HomeBtns homeBtn) {
        Drawable icon;
        switch (homeBtn) {
            case ETeamButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_team);
                break;
            case ENewsfeedButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_news);
                break;
            case EMinileagueButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_minileague);
                break;
            case ECompsButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_comps);
                break;
            case EMatchCentreButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_matchcentre);
                break;
            case EPlayersButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_players);
                break;
            case EManagerButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_manager);
                break;
            case EStoreButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_store);
                break;
            case EH2HButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_h2h);
                break;
            case ETransfersButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_transfsers);
                break;
            case EHelpButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_help);
                break;
            case ESettingsButton:
                icon = mContext.getResources().getDrawable(R.drawable.home_icon_settings);
                break;
            case EVoetbalzoneButton:
            default:
                icon = null;
                break;
        }
        return icon;
    }

    /**
     * Titles come from string resources. EVoetbalzoneButton and any value without a case get an
     * empty string, leaving its background as its only content.
     */
    private String getTitleForHomeBtn(FiTHomeScreen.HomeBtns homeBtn) {
        String title;
        switch (homeBtn) {
            case ETeamButton:
                title = mContext.getString(R.string.team);
                break;
            case ENewsfeedButton:
                title = mContext.getString(R.string.newsfeedTitle);
                break;
            case EMinileagueButton:
                title = mContext.getString(R.string.miniLeagueTitle);
                break;
            case ECompsButton:
                title = mContext.getString(R.string.compsTitle);
                break;
            case EMatchCentreButton:
                title = mContext.getString(R.string.matchCentreTitle);
                break;
            case EPlayersButton:
                title = mContext.getString(R.string.playersTitle);
                break;
            case EManagerButton:
                title = mContext.getString(R.string.managerTitle);
                break;
            case EStoreButton:
                title = mContext.getString(R.string.storeTitle);
                break;
            case EH2HButton:
                title = mContext.getString(R.string.headToHeadTitle);
                break;
            case ETransfersButton:
                title = mContext.getString(R.string.transfersTitle);
                break;
            case EHelpButton:
                title = mContext.getString(R.string.helpTitle);
                break;
            case ESettingsButton:
                title = mContext.getString(R.string.settingsTitle);
                break;
            case EVoetbalzoneButton:
            default:
                title = "";
                break;
        }
        return title;
    }

    /**
     * Only EManagerButton can return true: it does so when the current user's team exists and its
     * unread count is above zero. For example, unread 3 shows the dot, while unread 0 or no team
     * hides it. Every other case returns false.
     */
    private boolean showNotification(FiTHomeScreen.HomeBtns homeBtn) {
        boolean showNotification;
        switch (homeBtn) {
            case ETeamButton:
                showNotification = false;
                break;
            case ENewsfeedButton:
                showNotification = false;
                break;
            case EMinileagueButton:
                showNotification = false;
                break;
            case ECompsButton:
                showNotification = false;
                break;
            case EMatchCentreButton:
                showNotification = false;
                break;
            case EPlayersButton:
                showNotification = false;
                break;
            case EManagerButton:
                showNotification = false;
                // The team is read at bind time, so the dot reflects the unread count as of the
                // row's last bind and changes only when the item is bound again.
                Team team = TeamManager.getInstance().getCurrentUserTeam();
                if (team != null) {
                    showNotification = team.unread > 0;
                }
                break;
            case EStoreButton:
                showNotification = false;
                break;
            case EH2HButton:
                showNotification = false;
                break;
            case ETransfersButton:
                showNotification = false;
                break;
            case EHelpButton:
                showNotification = false;
                break;
            case ESettingsButton:
                showNotification = false;
                break;
            case EVoetbalzoneButton:
            default:
                showNotification = false;
                break;
        }
        return showNotification;
    }

    /**
     * Holds the row's button and notification image, found once when the holder is created, so
     * binds do not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Button mHomeBtn;
        public ImageView mNotification;

        public ViewHolder(RelativeLayout rl) {
            super(rl);
            // Both ids are looked up in the inflated l_homebtn row; each bind writes only to these
            // two views.
            mHomeBtn = (Button) rl.findViewById(R.id.homeBtn);
            mNotification = (ImageView) rl.findViewById(R.id.homeBtnNotification);
        }
    }

}
