/*
 * Builds the icon grids for the personal page and for the team captain and team member pages. Each
 * is a list of GridOption, and each tile carries an int code from the constants below, a label and
 * a drawable. Every call builds fresh objects and loads the icons again, and list order is display
 * order. Each of the three lists holds eight entries. The team lists reach eight by appending
 * OPTION_NULL filler tiles that have no label or icon.
 */
package com.bellerel.fastorder.Utils;

import com.bellerel.fastorder.Entity.GridOption;
import com.bellerel.fastorder.R;

import java.util.ArrayList;
import java.util.List;

public class GetListUtil {
    /**
     * Codes identify a tile apart from its label text, which serves only for display.
     */
    public final static int OPTION_PERSON = 0;                  //个人信息
    public final static int OPTION_STORE_EVALUATE = 1;          //商家评价
    public final static int OPTION_FEEDBACK = 2;                //意见反馈
    public final static int OPTION_SETTING = 3;                 //应用设置
    public final static int OPTION_MESSAGE = 4;                 //我的消息
    public final static int OPTION_FAQ = 5;                     //常见问题
    public final static int OPTION_TEAM = 6;                    //捎客团队
    public final static int OPTION_TEAM_SHOW = 7;               //团队展示
    public final static int OPTION_TEAM_EVALUATE = 7;           //团队评价
    public final static int OPTION_TEAM_EDIT = 8;               //编辑团队
    public final static int OPTION_TEAM_MEMBER = 9;             //查看所有团队成员
    public final static int OPTION_TEAM_MEMBER_ADMIN = 10;      //成员管理
    public final static int OPTION_TEAM_APPLY = 11;             //审核申请
    public final static int OPTION_TEAM_MESSAGE = 12;           //团队消息
    public final static int OPTION_TEAM_EVALUTAE = 13;           //团队评价
    /**
     * Filler code for padding tiles that carry neither a label nor an icon.
     */
    public final static int OPTION_NULL = 100;


    /**
     * 获取我的fragment网格选项
     *
     * @return
     */
    public static List<GridOption> getMineOptions() {
        // Tiles are added in display order. Each gets its own GridOption because the list keeps
        // references, so reusing one object would make every slot show the last settings.
        List<GridOption> optionsList = new ArrayList<>();

        GridOption gridOption = new GridOption();
        gridOption.setOption(OPTION_PERSON);
        gridOption.setOption_name("个人信息");
        // Icons are loaded through ResourceManagerUtil, so its application context must be
        // available before this method runs.
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.person));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_STORE_EVALUATE);
        gridOption.setOption_name("商家评价");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.evaluate));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM_SHOW);
        gridOption.setOption_name("团队评价");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.evaluate_team));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_FEEDBACK);
        gridOption.setOption_name("意见反馈");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.feedback));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_SETTING);
        gridOption.setOption_name("应用设置");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.setting));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_MESSAGE);
        gridOption.setOption_name("我的消息");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.message));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_FAQ);
        gridOption.setOption_name("常见问题");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.faq));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM);
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.team));
        gridOption.setOption_name("捎客团队");
        optionsList.add(gridOption);

        // Returns eight tiles in a new ArrayList on each call.
        return optionsList;
    }

    /**
     * 团队队长页面的选项
     *
     * @return
     */
    public static List<GridOption> getTeamCaptainOptions() {
        // The captain page differs from the member page by offering OPTION_TEAM_EDIT and
        // OPTION_TEAM_MEMBER_ADMIN where the member page offers OPTION_TEAM_MEMBER.
        List<GridOption> optionsList = new ArrayList<>();

        GridOption gridOption = new GridOption();
        // The team pages reuse personal-page icons, for example person for the show tile and
        // message for the messages tile.
        gridOption.setOption(OPTION_TEAM_SHOW);
        gridOption.setOption_name("团队展示");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.person));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM_EDIT);
        gridOption.setOption_name("编辑团队");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.team));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM_MEMBER_ADMIN);
        gridOption.setOption_name("成员管理");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.member));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM_MESSAGE);
        gridOption.setOption_name("团队消息");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.message));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        // Both team pages give the evaluation tile code OPTION_TEAM_EVALUTAE (13), not
        // OPTION_TEAM_EVALUATE.
        gridOption.setOption(OPTION_TEAM_EVALUTAE);
        gridOption.setOption_name("团队评价");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.evaluate_team));
        optionsList.add(gridOption);

        // One filler object is added three times to pad five tiles to eight. All three slots hold
        // the same instance, so changing one changes all of them.
        gridOption = new GridOption();
        gridOption.setOption(OPTION_NULL);
        optionsList.add(gridOption);
        optionsList.add(gridOption);
        optionsList.add(gridOption);


        return optionsList;
    }

    /**
     * 团队队员页面的选项
     *
     * @return
     */
    public static List<GridOption> getTeamMemberOptions() {
        // Four real tiles: show, member list, messages and evaluation.
        List<GridOption> optionsList = new ArrayList<>();

        GridOption gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM_SHOW);
        gridOption.setOption_name("团队展示");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.person));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM_MEMBER);
        gridOption.setOption_name("团队成员");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.member));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM_MESSAGE);
        gridOption.setOption_name("团队消息");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.message));
        optionsList.add(gridOption);

        gridOption = new GridOption();
        gridOption.setOption(OPTION_TEAM_EVALUTAE);
        gridOption.setOption_name("团队评价");
        gridOption.setOption_icon(ResourceManagerUtil.getDrawable(R.drawable.evaluate_team));
        optionsList.add(gridOption);

        // Four references to one filler instance pad four tiles to eight, the same length as the
        // captain list.
        gridOption = new GridOption();
        gridOption.setOption(OPTION_NULL);
        optionsList.add(gridOption);
        optionsList.add(gridOption);
        optionsList.add(gridOption);
        optionsList.add(gridOption);

        return optionsList;
    }


}
