/*
 * Shows each team member's name, avatar and role in item_member rows. The member whose id equals
 * the captain id given at construction is labelled captain, and every other member is labelled
 * team member.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.app.Activity;
import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TeamMemberAdapter extends AutoRVAdapter
{
    private Long captainId;

    /**
     * captainId must not be null, because binding calls equals on it for every row.
     */
    public TeamMemberAdapter(Context context, List<Customer> list, Long captainId)
    {
        super(context, list);
        this.captainId = captainId;
    }

    @Override
    public int onCreateViewLayoutID(int viewType)
    {
        return R.layout.item_member;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Customer member = (Customer) list.get(position);

        holder.getTextView(R.id.tv_member_name).setText(member.getUsername());

        // OSSImageUtil loads a non-empty logo URL, which needs the adapter's context to be an
        // Activity. An empty one sets default_logo instead, replacing any image a recycled row
        // held.
        CircleImageView civHead = (CircleImageView)holder.get(R.id.civ_head);

        //载入logo
        if (!StringUtils.isEmpty(member.getLogoUrl()))
        {
            //加载logo
            OSSImageUtil.getInstance().bindImage((Activity)context, null, member.getLogoUrl(), civHead);
        }
        else
        {
            civHead.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_logo));
        }

        // The ids are compared with equals, so a captain id and a member id with the same value
        // match even when they are distinct Long objects.
        if (captainId.equals(member.getId()))
        {
            holder.getTextView(R.id.tv_member_position).setText("队长");
        }
        else
        {
            holder.getTextView(R.id.tv_member_position).setText("队员");
        }
    }
}
