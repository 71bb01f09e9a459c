/*
 * Edits a teacher's profile (photo, name, teaching years, introduction, sex and instruments) and
 * saves it to the server. initData takes a UserInfo from the launching intent or fetches one
 * through ReadUserInfoResponse, and setViewData fills the views and seeds selectedIdslist, which
 * the instrument dialog edits and saving reads. A new photo goes from selectImage to the gallery
 * or camera, then to onActivityResult and startPhotoZoom, and the crop is written to mCacheFile.
 * On save, an existing crop file triggers token fetch, upload and setUserInfo with the returned
 * url; otherwise the fields are checked and sent without a photo. UserInfoResponse returns to
 * MainActivity on success.
 */
package com.syvorix.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.syvorix.teacher.base.BaseActivity;
import com.syvorix.teacher.db.SharedPreHelper;
import com.syvorix.teacher.entity.UserInfo;
import com.syvorix.teacher.net.HttpHelper;
import com.syvorix.teacher.utils.TLog;
import com.syvorix.teacher.utils.Utils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSettingActivity extends BaseActivity implements View.OnClickListener{

    //选择乐器
    TextView selectInstrument;

    /**
     * Shows the remote photoUrl on load and the local cropped file after a crop.
     */
    CircleImageView photo_imageView;


    EditText userNameEdit;
    EditText addressEdit;
    EditText schoolAgeEdit;
    EditText introduceEdit;

    /**
     * The checked button's tag supplies the sex code that both save paths send.
     */
    RadioGroup sexRadioGroup;

    Button submit;

    /**
     * Set to mCacheFile's absolute path when a crop returns and used only for logging and display;
     * the upload callback sends the url from the server's reply instead.
     */
    String url;
    //选择照片
    /**
     *  相册
     */
    private final int SELECT_PHOTO = 100;
    /**
     * 拍摄照片
     */
    private final int SELECT_CAMERA = 101;
    /**
     * 裁剪图片
     */
    private final int CROP_PHOTO = 102;


    /**
     * Holds both camera captures and crop outputs; selectImage and startPhotoZoom create it when
     * it is missing.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/CameraCache");

    /**
     * 相机时临时存储的照片
     */
    private File mCurrentPhotoFile;


    /**
     * 剪切时临时存储的照片
     */
    private File mCacheFile;

    /**
     * A millisecond timestamp plus ".jpg", so each capture gets its own file name.
     */
    private String FileName;

    /**
     * Must be non-null before setViewData runs; it comes from the "userInfo" intent extra or is
     * built by ReadUserInfoResponse.
     */
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info_setting);

        findViewById(R.id.top_bar_back_text_btn_left).setOnClickListener(this);


        TextView middleText=(TextView)findViewById(R.id.top_bar_back_text_btn_middle_text);
        submit=(Button)findViewById(R.id.top_bar_back_text_btn_right);
        submit.setOnClickListener(this);
        submit.setText("保存");


        middleText.setText("个人信息");

        photo_imageView=(CircleImageView)findViewById(R.id.change_photo);
        photo_imageView.setOnClickListener(this);

        selectInstrument=(TextView)findViewById(R.id.textView7);
        selectInstrument.setOnClickListener(this);

        userNameEdit=(EditText)findViewById(R.id.user_info_username_editText);
        schoolAgeEdit=(EditText)findViewById(R.id.user_info_school_age_editText);
        introduceEdit=(EditText)findViewById(R.id.user_info_introduce_editText);

        sexRadioGroup=(RadioGroup)findViewById(R.id.user_info_sex_radioGroup);

        // Runs last because it may call setViewData right away, and that needs the views found
        // above.
        initData();
    }


    /**
     * Both paths end in setViewData, which fills selectedIdslist. Saving and the instrument
     * dialog read that list.
     */
    private  void initData(){
        userInfo=(UserInfo) getIntent().getSerializableExtra("userInfo");
        // Without the extra, the views stay empty until the reply arrives; a save before then sees
        // the empty selectedIdslist made at its declaration.
        if(userInfo==null){
            HttpHelper httpHelper=new HttpHelper();
            httpHelper.getUserInfo(new ReadUserInfoResponse());
        }else{
            setViewData();
        }
    }

    public void setViewData(){


        if(!TextUtils.isEmpty(userInfo.getPhotoUrl()))
            ImageLoader.getInstance().displayImage(userInfo.getPhotoUrl(),photo_imageView);

        if(!TextUtils.isEmpty(userInfo.getUserName()))
            userNameEdit.setText(Utils.filterNullString(userInfo.getUserName()));

        // schoolAge is an int, so it is always written; a missing value from the server shows as
        // "0".
        schoolAgeEdit.setText(String.valueOf(userInfo.getSchoolAge()));

        if(!TextUtils.isEmpty(userInfo.getIntroduce()))
            introduceEdit.setText(userInfo.getIntroduce());

        // Code "1" checks radioButton and "2" checks radioButton2; any other value leaves the
        // group as the layout set it.
        if(!TextUtils.isEmpty(userInfo.getSex())&&userInfo.getSex().equals("1")){
            RadioButton radioButton=(RadioButton)findViewById(R.id.radioButton);
            radioButton.setChecked(true);
        }else if(!TextUtils.isEmpty(userInfo.getSex())&&userInfo.getSex().equals("2")){
            RadioButton radioButton=(RadioButton)findViewById(R.id.radioButton2);
            radioButton.setChecked(true);
        }

        int[] selectedIds;
        if(userInfo.getInstruments()!=null&&userInfo.getInstruments().size()>0){
            List<Map<String,Object>> list= userInfo.getInstruments();
            selectedIds=new int[list.size()];
            StringBuffer sb=new StringBuffer();
            for(int i=0;i<list.size();i++){
                // Ids go through toString and parseInt, so an Integer 3 or a String "3" both
                // become 3; a non-numeric id throws NumberFormatException.
                selectedIds[i]=Integer.parseInt(list.get(i).get("id").toString());
                sb.append(list.get(i).get("name").toString()+",");
            }
            // Drops the trailing comma: names A and B build "A,B," and the label becomes "A,B".
            String result=sb.toString().substring(0, sb.toString().length() - 1);
            selectInstrument.setText(Utils.filterNullString(result));
        }else{
            selectedIds=new int[]{};
        }

        // Replaces the list wholesale, so choices made in the dialog before a fetched profile
        // arrives are discarded.
        selectedIdslist=new ArrayList<>();
        for(int i=0;i<selectedIds.length;i++){
            selectedIdslist.add(String.valueOf(selectedIds[i]));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_bar_back_text_btn_left:
                finish();
                break;
            case R.id.top_bar_back_text_btn_right:
                showShortToast("数据提交中...");
                // The crop file exists only after the crop screen has written it, so a started but
                // abandoned crop still takes the no-photo path.
                if(mCacheFile!=null&&mCacheFile.exists()){
                    new HttpHelper().getQiNiuToken(new TokenResponse());
                }else {
                    //选中的乐器
                    String intruments=null;
                    StringBuffer sb=new StringBuffer();
                    // Joins ids with commas, e.g. ["3","5"] becomes "3,5"; an empty list leaves
                    // intruments null, and the check below then fails.
                    if(selectedIdslist.size()>0){

                        for (String str:selectedIdslist) {
                            sb.append(str+",");
                        }
                        intruments=sb.toString().substring(0,sb.toString().length()-1);

                    }

                    /**
                     * 上传的性别
                     */
                    RadioButton radioButton=(RadioButton)findViewById(sexRadioGroup.getCheckedRadioButtonId());
                    String sex=null;
                    if(radioButton!=null){
                        // If no button is checked, sex stays null and the completeness check
                        // rejects the save.
                        sex=radioButton.getTag().toString();
                    }


                    // All five values must be non-empty; the address is not collected here.
                    if(!TextUtils.isEmpty(userNameEdit.getText().toString())
                            &&!TextUtils.isEmpty(schoolAgeEdit.getText().toString())
                            &&!TextUtils.isEmpty(sex)
                            &&!TextUtils.isEmpty(intruments)
                            &&!TextUtils.isEmpty(introduceEdit.getText().toString())){
                        HttpHelper httpHelper=new HttpHelper();
                        // The first argument carries the uploaded photo url on the photo path;
                        // here it is null because no new photo was cropped.
                        httpHelper.setUserInfo(null,userNameEdit.getText().toString(),sex,intruments,schoolAgeEdit.getText().toString(), null,introduceEdit.getText().toString(),new UserInfoResponse());
                    }else{
                        showShortToast("信息不完整");
                    }
                }
                break;
            case R.id.change_photo:
                selectImage();
                break;

            case R.id.textView7:
                selectInstrument();
                break;
        }
    }

    /**
     * 选择乐器
     */
    String[] instruments;
    /**
     * instruments, instrumentIds and selected are parallel by index: name, id and check state of
     * the same entry, so the two resource arrays must have equal length.
     */
    int[] instrumentIds;
    List<String> selectedIdslist=new ArrayList<>();
    boolean[] selected;
    public void selectInstrument(){
        // Loaded on the first dialog opening only; later openings reuse the same arrays, including
        // selected.
        if(instruments==null){
            instruments=getResources().getStringArray(R.array.instrument);
            instrumentIds=getResources().getIntArray(R.array.intrument_ids);
            selected=new boolean[instrumentIds.length];
            for(int i = 0; i< instrumentIds.length; i++){
                selected[i]=false;
            }
        }
        //标记默认选择
        for(int j=0;j<instrumentIds.length;j++){
            // Marks ids already chosen; this loop only sets entries to true.
            if(selectedIdslist.contains(String.valueOf(instrumentIds[j]))){
                selected[j]=true;
            }
        }

        // Each toggle updates selectedIdslist at once; only the positive button refreshes the
        // label.
        new AlertDialog.Builder(context).setMultiChoiceItems(instruments, selected,new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    // The contains check keeps each id in the list once.
                    if(!selectedIdslist.contains(String.valueOf(instrumentIds[which]))){
                        selectedIdslist.add(String.valueOf(instrumentIds[which]));
                    }

                } else if (selectedIdslist.contains(String.valueOf(instrumentIds[which]))) {
                    // remove is given a String, so it removes by value, not by index.
                    selectedIdslist.remove(String.valueOf(instrumentIds[which]));
                }
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(
                    DialogInterface dialog,
                    int which) {
                StringBuffer sb=new StringBuffer();
                // The label follows resource order, not click order: ticking id 5 then id 3 still
                // lists 3's name first if it comes first in the array.
                for(int i=0;i<instrumentIds.length;i++){
                    if(selectedIdslist.contains(String.valueOf(instrumentIds[i]))){
                        sb.append(instruments[i]+",");
                    }
                }

                String result=sb.toString();
                // With nothing selected the label resets to the "请选择" prompt.
                if(selectedIdslist.size()>0){
                    result=result.substring(0,result.length()-1);
                    selectInstrument.setText(result);
                }else{
                    selectInstrument.setText("请选择");
                }
            }
        }).show();
    }

    public void selectImage(){
        String[] items={"相册","拍照"};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i){
                    case 0:
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*"); // 查看类型
                        // Below KitKat the picker uses ACTION_GET_CONTENT, otherwise
                        // ACTION_OPEN_DOCUMENT; either way the chosen URI comes back in
                        // data.getData().
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                        } else {
                            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        }
                        startActivityForResult(intent, SELECT_PHOTO);
                        break;

                    case 1:
                        // The capture is written under external storage, so the camera is offered
                        // only when that storage is mounted.
                        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                            if(!PHOTO_DIR.exists()){
                                PHOTO_DIR.mkdirs();
                            }
                            FileName= System.currentTimeMillis() + ".jpg";
                            mCurrentPhotoFile = new File(PHOTO_DIR,FileName);
                            Intent intentC = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                            // EXTRA_OUTPUT makes the camera write the image to mCurrentPhotoFile;
                            // the returned intent is not read for SELECT_CAMERA.
                            intentC.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCurrentPhotoFile));
                            startActivityForResult(intentC, SELECT_CAMERA);
                        }else{
                            showShortToast("没有SD卡");
                        }
                        break;
                }
            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result except RESULT_CANCELED, including RESULT_OK, is handled.
        if(resultCode!=RESULT_CANCELED){
            switch (requestCode){
                case SELECT_PHOTO:
                    Uri uri=data.getData();
                    // Utils.getPath turns the picked URI into a file path so the crop can be fed a
                    // file URI.
                    String selectedImagePath = Utils.getPath(context, uri);
                    mCurrentPhotoFile=new File(selectedImagePath);
                    startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
                    break;

                case SELECT_CAMERA:
                    // If the capture file is missing, a fresh name is made and that path is still
                    // handed to the crop screen.
                    if(mCurrentPhotoFile == null||!mCurrentPhotoFile.exists()){
                        FileName= System.currentTimeMillis() + ".jpg";
                        mCurrentPhotoFile = new File(PHOTO_DIR,FileName);
                    }
                    startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
                    break;

                case CROP_PHOTO:
                    // Reads the crop output from mCacheFile, which startPhotoZoom set before
                    // launching the crop.
                    url=mCacheFile.getAbsolutePath();

                    TLog.i("user", "image url:" + url);
                    ImageLoader.getInstance().displayImage("file://"+url,photo_imageView);
                    break;
            }
        }
    }

    /**
     * Each call names a new output file, replacing the previous mCacheFile. The file exists only
     * once the crop screen has written it.
     */
    public void startPhotoZoom(Uri uri) {
        String fileName= System.currentTimeMillis() + ".jpg";
        if(!PHOTO_DIR.exists()){
            PHOTO_DIR.mkdirs();
        }
        mCacheFile=new File(PHOTO_DIR,fileName);
        // Uses the crop intent action; the extras ask for a square 200 by 200 crop written as JPEG
        // to mCacheFile.
        Intent intent= new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String url = Utils.getPath(context, uri);
            intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect values (2:2) give a square crop, matching the 200 by 200 output below.
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(mCacheFile));
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * 读取用户信息
     */
    class ReadUserInfoResponse extends AsyncHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject js=new JSONObject(new String(responseBody));
                // getInt throws JSONException when "error" is missing, and the catch below handles
                // it; a non-zero error leaves the views as they are.
                if(js.getInt("error")==0){
                    JSONObject datajs=js.optJSONObject("data");
                    userInfo=new UserInfo();
                    userInfo.setUserName(datajs.optString("userName"));
                    userInfo.setPhotoUrl(datajs.optString("photoUrl"));
                    userInfo.setAddress(datajs.optString("address"));
                    // The server key is lowercase "schoolage", unlike the other camel-case keys.
                    userInfo.setSchoolAge(datajs.optInt("schoolage"));
                    userInfo.setSex(datajs.optString("sex"));
                    userInfo.setIntroduce(datajs.optString("introduce"));

                    List<Map<String,Object>> instrument=new ArrayList<>();
                    JSONArray instrumentArray=datajs.optJSONArray("instrument");
                    for(int i=0;i<instrumentArray.length();i++){
                        Map<String,Object> map=new HashMap<>();
                        JSONObject subjs=instrumentArray.getJSONObject(i);
                        map.put("name",subjs.optString("name"));
                        // Ids are stored as Integer; setViewData turns them back through toString
                        // and parseInt.
                        map.put("id",subjs.optInt("id"));
                        instrument.add(map);
                    }
                    userInfo.setInstruments(instrument);

                    // Fills the views only after userInfo and its instrument list are fully built.
                    setViewData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showNetError();
        }
    }

    /**
     * 获取七牛云图片上传的token
     */
    class TokenResponse extends AsyncHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject js=new JSONObject(new String(responseBody));
                // This reply is checked with "status", while the profile replies use "error".
                if(js.getInt("status")==0){
                    String token=js.getJSONObject("data").optString("token");
                    UploadManager uploadManager=new UploadManager();
                    // Uploads the cropped file with the fetched token and a null key; the final
                    // null means no upload options.
                    uploadManager.put(mCacheFile , null, token,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject result) {
                                    // A failed upload shows the network error and skips the
                                    // profile save entirely.
                                    if(!info.isOK()){
                                        showNetError();
                                        return;
                                    }
                                    TLog.i("UPLOAD", result.toString());
                                    // The photo url comes from the upload result's "url" field and
                                    // becomes setUserInfo's first argument.
                                    String url=result.optString("url");
                                    //选中的乐器
                                    String intruments=null;
                                    StringBuffer sb=new StringBuffer();
                                    // Builds the instrument ids and sex the same way as onClick,
                                    // but this path sends them without the completeness check.
                                    if(selectedIdslist.size()>0){

                                        for (String str:selectedIdslist) {
                                            sb.append(str+",");
                                        }
                                        intruments=sb.toString().substring(0,sb.toString().length()-1);

                                    }

                                    /**
                                     * 上传的性别
                                     */
                                    RadioButton radioButton=(RadioButton)findViewById(sexRadioGroup.getCheckedRadioButtonId());
                                    String sex=null;
                                    if(radioButton!=null){
                                        sex=radioButton.getTag().toString();
                                    }

                                    HttpHelper httpHelper = new HttpHelper();
                                    httpHelper.setUserInfo(url,userNameEdit.getText().toString(),sex,intruments,schoolAgeEdit.getText().toString(), null,introduceEdit.getText().toString(),new UserInfoResponse());
                                }
                            }, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showNetError();
        }
    }

    /**
     * 设置老师信息
     */
    class UserInfoResponse extends AsyncHttpResponseHandler{
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            TLog.i("user","success statusCode:"+statusCode+";response:"+new String(responseBody));
            try {
                JSONObject js=new JSONObject(new String(responseBody));
                // The server's msg is shown for every parseable reply, success or not.
                showShortToast(js.optString("msg"));

                if(js.optInt("error")==0){

                    // Records that the profile has been set; the flag is saved only when error is
                    // 0.
                    SharedPreHelper.saveUserInfoSign(true);
                    Intent intent=new Intent(context, MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                    // MainActivity; finish() also closes this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            showNetError();
        }
    }
}
