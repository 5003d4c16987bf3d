/*
 * Collects a bank card for the signed-in user and submits it, pre-filling the holder name and ID
 * number from Constants.user. The bank type, branch area and two ID card photos come from picker
 * activities, whose results come back through onActivityResult and are matched by request code.
 * completeListener checks the inputs in a fixed order and puts them into param. It then starts a
 * QueryUploadModel with this activity as the OnAsynchDataListener, and onSuccess and onFail
 * re-enable the save button. In update mode, set by the "update" extra, the photo section is
 * hidden and photos are not required.
 */
package com.velsafen.xiaobai.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.framework.inter.OnAsynchDataListener;
import com.android.framework.model.AudoBaseModel;
import com.android.framework.model.QueryUploadModel;
import com.android.framework.util.CommonTools;
import com.android.framework.util.IdcardUtils;
import com.baidu.mobstat.StatService;
import com.velsafen.xiaobai.R;
import com.velsafen.xiaobai.choice.ChoiceAreaActivity;
import com.velsafen.xiaobai.choice.ChoiceBankActivity;
import com.velsafen.xiaobai.global.Constants;
import com.velsafen.xiaobai.param.AddBankParam;
import com.velsafen.xiaobai.ui.base.OldBaseActivity;
import com.velsafen.xiaobai.widget.ConfrimDialog;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddBankActivity extends OldBaseActivity implements
        OnAsynchDataListener {
    @ViewInject(id = R.id.banktypeTxt, click = "bankListener")
    TextView etBankName;
    @ViewInject(id = R.id.etBankUserIdNum)
    EditText etBankUserIdNum;
    @ViewInject(id = R.id.etBankID)
    EditText etBankID;
    @ViewInject(id = R.id.etBankArea)
    TextView etBankArea;
    @ViewInject(id = R.id.etBankUserName)
    EditText etBankUserName;
    @ViewInject(id = R.id.etBankBrance)
    TextView etBankBrance;
    @ViewInject(id = R.id.bankAreaType, click = "areaListener")
    RelativeLayout bankAreaType;
    @ViewInject(id = R.id.bt_save, click = "completeListener")
    Button btSave;
    @ViewInject(id = R.id.clickopencapture, click = "takingPicturesForUserCard")
    TextView cameraJust;
    @ViewInject(id = R.id.clickopencapture2, click = "takingPicturesForUserCard")
    TextView cameraAgainst;

    @ViewInject(id = R.id.imageView)
    ImageView phoJust;
    @ViewInject(id = R.id.imageView2)
    ImageView phoAaginst;
    /**
     * Holds the most recently decoded photo; the front and back branches both overwrite it, so it
     * only ever refers to the last pick.
     */
    private Bitmap bm;

    private String bankName;
    /**
     * Request code for the bank picker. bankTypeId stays -1 until that picker returns a non-blank
     * name.
     */
    private int bankResult = 100234;
    private int bankTypeId = -1;

    /**
     * Request code for the area picker. bankPid and bankCid stay -1 until it returns a non-blank
     * province, and completeListener rejects negative values.
     */
    private int areaBankResult = 1000290;
    private int bankPid = -1;
    private int bankCid = -1;
    private QueryUploadModel services;
    private Intent pageIntent;
    /**
     * Boxed, so the null check in onCreate is kept; getBoolean yields false when the "update" key
     * is absent.
     */
    private Boolean isUpdate = false;
    public static final int TO_SELECT_PHOTO = 3;
    ConfrimDialog confrimDialog;
    // ID card photo paths: [0] front side, [1] back side
    private String[] pahts = new String[2];

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_layout2);
        this.setTitle(getString(R.string.app_add_bank_title));
        setReturnButton();
        etBankUserName.setText(Constants.user.getUserName());
        etBankUserIdNum.setText(Constants.user.getIdNum() == null
                || "null".equals(Constants.user.getIdNum()) ? "" : Constants.user.getIdNum());
        // Status 0 or 1 locks the name and ID number so the profile values are submitted
        // unchanged; any other status leaves both editable.
        if (Constants.user.getStatus() == 0 || Constants.user.getStatus() == 1) {
            etBankUserName.setEnabled(false);
            etBankUserIdNum.setEnabled(false);
        } else {
            etBankUserName.setEnabled(true);
            etBankUserIdNum.setEnabled(true);
        }

        pageIntent = getIntent();
        // getExtras can be null when the activity is started without extras, so isUpdate then
        // keeps its false default.
        if (pageIntent != null && pageIntent.getExtras() != null) {
            isUpdate = pageIntent.getExtras().getBoolean("update");
        }
        if (isUpdate != null && isUpdate) {
            findViewById(R.id.user_card_checkinRl).setVisibility(View.GONE);
            setTitle("更换银行卡");
            this.btSave.setText("更换");
        }
        StatService.onEvent(this, "goto_apply_certification",
                "pass", 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data, for example a cancelled picker, change nothing.
        if (data == null) {
            return;
        }
        if (requestCode == bankResult) {
            String name = data.getStringExtra("BankTypeName");
            // A blank name ignores the result and keeps the earlier choice. A missing BankTypeId
            // extra gives 0 rather than -1.
            if (!CommonTools.isNullOrBlank(name)) {
                bankTypeId = data.getIntExtra("BankTypeId", 0);
                param.put("bankTypeId", bankTypeId);
                bankName = name;
                etBankName.setText(name);
            }
        } else if (requestCode == areaBankResult) {
            String name = data.getStringExtra("provinceName");
            if (!CommonTools.isNullOrBlank(name)) {
                // Missing ids default to -1, so completeListener would still ask for the area.
                bankCid = data.getIntExtra("cityId", -1);
                bankPid = data.getIntExtra("provinceId", -1);
                String name2 = data.getStringExtra("areaName");
                // The label reads "province city area", or just "province city" when the area name
                // is blank.
                if (!CommonTools.isNullOrBlank(name2)) {
                    etBankArea.setText(name + " "
                            + data.getStringExtra("cityName") + " "
                            + name2);
                } else {
                    etBankArea.setText(name + " "
                            + data.getStringExtra("cityName"));
                }

            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_SELECT_PHOTO:
                    try {
                        // iswhat carries back the view id that takingPicturesForUserCard sent. A
                        // missing extra throws here and is caught below, which shows a tip and
                        // leaves pahts unchanged.
                        String idStr = data.getExtras().get("iswhat").toString();
                        String path = data.getExtras().get("photo_path").toString();
                        // The front label and the front preview both fill slot 0; every other id,
                        // including the back preview, falls to the back branch.
                        if (Integer.valueOf(idStr) == R.id.clickopencapture || Integer.valueOf(idStr) == R.id.imageView) {
                            phoJust.setImageBitmap(null);
                            pahts[0] = path;
                            bm = BitmapFactory.decodeFile(pahts[0]);
                            phoJust.setImageBitmap(bm);
                            phoJust.setOnClickListener(openCorAlbum);
                            phoJust.setVisibility(View.VISIBLE);
                            findViewById(R.id.imageViewBewrite).setVisibility(View.VISIBLE);
                            cameraJust.setVisibility(View.GONE);
                        } else {
                            phoAaginst.setImageBitmap(null);
                            pahts[1] = path;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Sample size 2 halves each dimension, so a 4000x3000 back photo
                            // decodes to 2000x1500, a quarter of the pixels. The front photo is
                            // decoded at full size.
                            options.inSampleSize=2;
                            bm = BitmapFactory.decodeFile(pahts[1], options);
                            phoAaginst.setImageBitmap(bm);
                            phoAaginst.setOnClickListener(openCorAlbum);
                            phoAaginst.setVisibility(View.VISIBLE);
                            findViewById(R.id.imageView2Bewrite).setVisibility(View.VISIBLE);
                            cameraAgainst.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        showTipInfo("无法获取图片，请确认只能本地图片上传！");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set on a preview once it shows a photo. Clicking the preview passes that preview as the
     * view, so a repeat pick lands in the same slot.
     */
    private View.OnClickListener openCorAlbum = new View.OnClickListener(){
        public void onClick(View v) {
            takingPicturesForUserCard(v);
        }
    };
    @Override
    public void onFail() {
        hideLoadin();
        showTipInfo(getString(R.string.un_net));
        btSave.setText(R.string.app_add_bank);
        btSave.setEnabled(true);
    }

    @Override
    public void onSuccess(Object result) {
        btSave.setText(R.string.app_add_bank);
        btSave.setEnabled(true);
        hideLoadin();
        // The cast relies on services having been started with an AddBankParam.
        AddBankParam params = (AddBankParam) result;
        if (params.isSuccess()) {
            // Both the success and failure paths post param plus id_card to the addUserAudio
            // endpoint.
            param.put("id_card", Constants.user.getIdNum());
            AudoBaseModel audoModel = new AudoBaseModel(null, this, Constants.appUrl + "/app/user/addUserAudio.do", param);
            audoModel.start();

            // isAdd false means the card already exists; only a tip is shown and the page stays
            // open.
            if (params.isAdd()) {
                // The cached user's bank fields are filled only when no bank id is set yet (0 or
                // less); an existing card's cached data is left as it is.
                if (Constants.user.getBankId() <= 0) {
                    Constants.user.setBankId(params.getId());
                    Constants.user.setBankStatus(0);
                    Constants.user.setBankIdNum(etBankID.getText() + "");
                    Constants.user.setBankName(this.bankName);
                    Constants.user.setBankUserName(Constants.user.getUserName());
                    Constants.user.setBankPic(params.getBankPic());
                }
                StringBuffer sb = new StringBuffer();
                sb.append("您的银行卡已经提交成功，我们将在1-2个工作日内完成审核并通知您！");
                confrimDialog = new ConfrimDialog(this, "小白保险", "我知道了", "马上邀请>", sb.toString());
                // Each button dismisses the dialog, clears the field and finishes this page. The
                // right button first opens InvitingClientsActivity.
                confrimDialog.addListener(new ConfrimDialog.ConfrimListener() {
                    @Override
                    public void onRightListener(View v) {
                        confrimDialog.dismiss();
                        confrimDialog = null;
                        startActivity(new Intent(AddBankActivity.this, InvitingClientsActivity.class));
                        AddBankActivity.this.finish();
                    }

                    @Override
                    public void onLeftListener(View v) {
                        confrimDialog.dismiss();
                        confrimDialog = null;
                        AddBankActivity.this.finish();
                    }
                });
                confrimDialog.show();
            } else
                showTipInfo("已存在该银行卡！");
        } else {
            // An id of -1 marks a server message, which arrives in the bankPic field and is shown
            // as the tip.
            if (params.getId() == -1) {
                showTipInfo(params.getBankPic());
            } else {
                showTipInfo("提交失败！");
            }

            param.put("id_card", Constants.user.getIdNum());
            AudoBaseModel audoModel = new AudoBaseModel(null, this, Constants.appUrl + "/app/user/addUserAudio.do", param);
            audoModel.start();
        }
    }

    public void bankListener(View v) {
        Intent i = new Intent(this, ChoiceBankActivity.class);
        startActivityForResult(i, bankResult);
    }


    /**
     * Both capture labels and both previews route here. The clicked view's id travels as "iswhat"
     * so onActivityResult can choose the photo slot.
     */
    public void takingPicturesForUserCard(View v) {
        Intent PickPhotoIntent = new Intent(this, SelectPicActivity.class);
        PickPhotoIntent.putExtra("iswhat",v.getId());
        startActivityForResult(PickPhotoIntent, TO_SELECT_PHOTO);
    }

    public void areaListener(View v) {
        Intent i = new Intent(this, ChoiceAreaActivity.class);
        startActivityForResult(i, areaBankResult);
    }

    public void completeListener(View v) {
        // A userId of 0 or less goes straight to login, with no validation.
        if (Constants.userId <= 0) {
            Intent loginIntent = new Intent(AddBankActivity.this, LoginActivity.class);
            AddBankActivity.this.startActivity(loginIntent);
        } else {
            String name = etBankName.getText().toString();
            String id = etBankID.getText().toString();
            String uname = etBankUserName.getText().toString();
            String brance = etBankBrance.getText().toString();
            String idNum = etBankUserIdNum.getText().toString();

            String userName = etBankUserName.getText().toString();
            // Checks run in order and only the first failure shows its tip, so a one-letter name
            // is reported before a bad ID number.
            if (userName.length() < 2) {
                showTipInfo("亲，姓名填错啦！");
            } else if (!IdcardUtils.validateCard(idNum)) {
                showTipInfo("亲，身份证填错啦！");
            } else if (name.equals("请选择") || name.trim().equals("")) {
                showTipInfo("请选择开户银行！");
            } else if (bankCid < 0) {
                showTipInfo("请选择开户支行地区！");
            } else if (bankPid < 0) {
                showTipInfo("请选择开户支行地区！");
            } else if (brance.trim().length() <= 0) {
                showTipInfo("亲，支行全称还木有填呐！");
            } else if (CommonTools.isNullOrBlank(id)) {
                showTipInfo("请填写银行卡号！");
            } else if (id.length() < 5) {
                showTipInfo("银行卡号长度不对！");
            } else if (CommonTools.isNullOrBlank(uname)) {
                showTipInfo("请填写开户人姓名！");
            } else {
                // Only new cards need both photos; a null or empty path in either slot stops the
                // submit before anything is put into param.
                if(!isUpdate){
                    for (int i = 0; i < pahts.length; i++) {
                        if(pahts[i] == null || "".equals(pahts[i])){
                            showTipInfo("请上传身份证审核照片!");
                            return;
                        }
                    }
                    param.put("idCardx", pahts[0]);
                    param.put("idCardy", pahts[1]);
                }
                // Disabling the button blocks a second submit until onSuccess or onFail enables it
                // again.
                btSave.setText(R.string.loading);
                btSave.setEnabled(false);
                showLoading("正在提交申请中...");
                param.put("bankName", name);
                param.put("bankIdNum", id);
                param.put("pId", bankPid);

                param.put("cId", bankCid);
                // Every space is removed from the branch name, so "East  Road Branch" becomes
                // "EastRoadBranch".
                param.put("bankBrance", brance.replace(" ", "").trim());
                param.put("userId", Constants.userId);

                param.put("userName", userName);
                param.put("idNum", idNum);
                StatService.onEvent(this, "apply_certification", "pass", 1);
                // This activity is passed as the listener; onSuccess casts its result to
                // AddBankParam.
                services = new QueryUploadModel(this, this, Constants.appUrl
                        + "/app/bank/addBank.do", param);
                services.start(new AddBankParam());
            }
        }
    }

}
