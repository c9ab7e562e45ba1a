/*
 * Holds the views of one task-detail row in a RecyclerView and moves that row's values between a
 * DbModel and the screen. setValues keeps the model, lets a subclass fill its own fields through
 * onSetValues, reloads the four photo slots, recolors the title and resets the changed flag.
 * getValues runs onGetValues, then writes the fault flag, image paths and comment back into the
 * same model. Subclasses override getIsFault to decide when a row is faulty, which turns the title
 * red and shows the capture area. Photos come from the camera button, the activity's result
 * through setCameraResult, a local file, or a download by detail id.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaria.base.ApplicationBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;
import com.ellaria.utils.CameraUtils;
import com.ellaria.utils.EncryptUtils;
import com.ellaria.utils.SysUtils;
import com.ellaria.widget.MoreTextView;

import java.io.File;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.db.table.DbModel;

public class TaskDetailViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Number of photo slots; they map to the model keys image_1 to image_4.
     */
    public static final int IMAGE_SIZE = 4;
    private Activity mActivity;
    public MoreTextView MemoTextView;
    public MoreTextView TitleTextView;
    public TextView TitleCaptionView;
    public TextView TextCaptionView;
    public TextView TextTextView;
    public LinearLayout TitleBottomLineLayout;
    public EditText CommentEditText;
    public LinearLayout TitleRowLayout;
    public LinearLayout captureLayout;
    public ImageView CameraButton;
    /**
     * Each slot's tag holds the file path of the image it shows; a null tag marks the slot as
     * empty, and getImagePath, the camera button and setCameraResult all rely on that.
     */
    private ImageView[] mImageViews;
    /**
     * Set by setCameraResult and cleared at the end of setValues, so it reports changes made since
     * the row was last bound.
     */
    private boolean mIsDataChanged = false;
    public int ShowStyle;
    /**
     * After setValues this is the caller's own model object, so the adds in getValues and setValue
     * change that object directly.
     */
    protected DbModel dbModel = new DbModel();
    public String id;
    private Uri CurrentCameraUri;
    /**
     * One watcher per holder, taken off a field before it is added again on each bind.
     */
    protected TaskTextWatcher mTextWatcher = new TaskTextWatcher(this);

    public boolean isDataChanged()
    {
        return mIsDataChanged;
    }

    public void setDataChanged(boolean changed)
    {
        mIsDataChanged = changed;
    }

    public TaskDetailViewHolder(Activity activity, View itemView)
    {
        super(itemView);
        mActivity = activity;
        MemoTextView = (MoreTextView) itemView.findViewById(R.id.tv_task_memo);
        TitleTextView = (MoreTextView) itemView.findViewById(R.id.tv_task_title_text);
        TitleCaptionView = (TextView) itemView.findViewById(R.id.tv_task_title_caption);
        TitleBottomLineLayout = (LinearLayout) itemView.findViewById(R.id.layout_task_title_bottom_line);
        CommentEditText = (EditText) itemView.findViewById(R.id.edt_task_content);
        TitleRowLayout = (LinearLayout) itemView.findViewById(R.id.layout_task_title_row);
        captureLayout = (LinearLayout) itemView.findViewById(R.id.ll_capture);
        CameraButton = (ImageView) itemView.findViewById(R.id.ib_task_camera);
        mImageViews = new ImageView[IMAGE_SIZE];
        mImageViews[0] = (ImageView) itemView.findViewById(R.id.iv_task_image1);
        mImageViews[1] = (ImageView) itemView.findViewById(R.id.iv_task_image2);
        mImageViews[2] = (ImageView) itemView.findViewById(R.id.iv_task_image3);
        mImageViews[3] = (ImageView) itemView.findViewById(R.id.iv_task_image4);
        for (int i = 0; i < IMAGE_SIZE; i++)
        {
            ImageView imageView = mImageViews[i];
            if (imageView != null)
            {
                // Every slot opens its image in a viewer when tapped; empty slots ignore the tap.
                imageView.setOnClickListener(new ImageViewOnClickListener());
            }
        }
        if (CameraButton != null)
        {
            CameraButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the fourth slot is checked: a new photo is allowed while it is empty,
                    // since setCameraResult fills the first empty slot.
                    ImageView imageView = mImageViews[IMAGE_SIZE - 1];
                    if (imageView != null && imageView.getTag() == null)
                    {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 启动照相机程序
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        File imageFile = CameraUtils.getOutputMediaFile(CameraUtils.MEDIA_TYPE_IMAGE);
                        // Below API 24 the camera gets a file URI; from API 24 on it gets a
                        // FileProvider content URI, with read permission granted below.
                        if (currentapiVersion < Build.VERSION_CODES.N)
                        {
                            CurrentCameraUri = Uri.fromFile(imageFile);
                        } else
                        {
                            CurrentCameraUri = FileProvider.getUriForFile(mActivity, "com.ellaria.fileProvider", imageFile);
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentCameraUri);
                        // The output path and the item id are saved under camera_image_path and
                        // camera_image_id before the camera starts. getItemId is RecyclerView's
                        // stable id (NO_ID, -1, when the adapter has none), narrowed to int.
                        ApplicationBase.LocalData.edit().putString("camera_image_path", imageFile.getAbsolutePath()).commit();
                        ApplicationBase.LocalData.edit().putInt("camera_image_id", (int) getItemId()).commit();
                        // The request code must match the one the activity checks when the photo
                        // result comes back.
                        mActivity.startActivityForResult(intent, AppConfig.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    } else
                    {
                        // All four slots are taken, so no photo is taken.
                        Toast.makeText(mActivity, "最多只能拍四张咯", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    protected Context getContext()
    {
        return mActivity;
    }

    public void setValue(String key, String value)
    {
        // Adds a key to the row's current model, which getValues later returns.
        dbModel.add(key, value);
    }

    public DbModel getValues()
    {
        // Subclass fields are written first; the fault flag is then computed from the views'
        // current contents. Empty slots are written as "", so all of image_1 to image_4 are always
        // present in the result.
        onGetValues();
        dbModel.add("fault", getIsFault() ? "1" : "0");
        for (int i = 0; i < IMAGE_SIZE; i++)
        {
            dbModel.add("image_" + (i + 1), getImagePath(i));
        }
        if (CommentEditText != null)
        {
            dbModel.add("content", CommentEditText.getText().toString());
        }
        return dbModel;
    }

    private String getImagePath(int index)
    {
        ImageView imageView = mImageViews[index];
        if (imageView == null || imageView.getTag() == null)
        {
            return "";
        }
        return imageView.getTag().toString();
    }

    /**
     * The base row is never faulty; subclasses compute a fault from their input fields.
     */
    protected boolean getIsFault()
    {
        return false;
    }

    public void setValues(DbModel dbModel)
    {
        if (dbModel != null)
        {
            // The passed model is kept as is, so later getValues calls write into it.
            this.dbModel = dbModel;
            onSetValues(dbModel);
            // The detail id names the server image to download and is used later to tell whether a
            // finished download still belongs to this row.
            int detailId = dbModel.getInt("id");
            for (int i = 0; i < IMAGE_SIZE; i++)
            {
                ImageView imageView = mImageViews[i];
                if (imageView != null)
                {
                    // Holders are recycled, so each slot's bitmap and path are cleared before this
                    // row's images load.
                    imageView.setImageBitmap(null);
                    // A slot is filled only when its image_n key holds a non-empty path.
                    imageView.setTag(null);
                    String key = "image_" + (i + 1);
                    if (dbModel.getDataMap().containsKey(key))
                    {
                        String path = dbModel.getString(key);
                        if (!TextUtils.isEmpty(path))
                        {
                            setCameraImage(detailId, path, i);
                        }
                    }
                }
            }
            // Runs after onSetValues so getIsFault sees this row's values, not the previous row's.
            setBackgroundColor();
        }
        if (CommentEditText != null)
        {
            if (dbModel.getDataMap().containsKey("content"))
            {
                // The watcher is removed while the stored comment is set, so setting the text is
                // not handled as a user edit.
                CommentEditText.removeTextChangedListener(mTextWatcher);
                CommentEditText.setText(dbModel.getString("content"));
                CommentEditText.addTextChangedListener(mTextWatcher);
            }
        }
        setCaptureVisible();
        // Binding is not a change, so the flag is cleared after all views are filled.
        mIsDataChanged = false;
    }


    /**
     * Hook for subclasses to fill their own views from the model; it runs before images load and
     * before the fault color is computed.
     */
    protected void onSetValues(DbModel dbModel)
    {

    }

    /**
     * Hook for subclasses to write their own fields into the model before the base fields.
     */
    protected void onGetValues()
    {

    }

    protected void setBackgroundColor()
    {
        boolean isFault = getIsFault();
        // Faulty rows get a red caption and title, others black; capture visibility is recomputed
        // too, as it also depends on the fault.
        int textColor = isFault ? Color.RED : Color.BLACK;
        TitleCaptionView.setTextColor(textColor);
        TitleTextView.getTextView().setTextColor(textColor);
        setCaptureVisible();
    }

    private void setCaptureVisible()
    {
        boolean isFault = getIsFault();
        int is_snap = 0;
        int force_snap = 0;
        if (dbModel != null)
        {
            // is_snap and force_snap are read only when one of them exists or the row is faulty;
            // otherwise both stay 0. E.g. is_snap "0" and force_snap "1" show the capture area.
            if (dbModel.getDataMap().containsKey("is_snap") || dbModel.getDataMap().containsKey("force_snap") || isFault)
            {
                is_snap = SysUtils.parseInt(dbModel.getString("is_snap"));
                force_snap = SysUtils.parseInt(dbModel.getString("force_snap"));
            }
        }
        if (captureLayout != null)
        {
            captureLayout.setVisibility(is_snap == 1 || force_snap == 1 || isFault ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean getIsFaultRange(String currValue)
    {
        float currVal = SysUtils.parseFloat(currValue);
        return getIsFaultRange(currVal);
    }

    /**
     * Values equal to minval or maxval are not faults; with minval 10 and maxval 20, 20 passes and
     * 20.5 is a fault.
     */
    protected boolean getIsFaultRange(float currValue)
    {
        boolean isFault = false;
        float minval = SysUtils.parseFloat(dbModel.getString("minval"));
        float maxval = SysUtils.parseFloat(dbModel.getString("maxval"));
        if (currValue > maxval || currValue < minval)
        {
            isFault = true;
        }
        return isFault;
    }

    //拍照回调
    public void setCameraResult(String fileName)
    {
        // The changed flag is set even when the file cannot be decoded.
        if (!TextUtils.isEmpty(fileName))
        {
            mIsDataChanged = true;
            for (int i = 0; i < mImageViews.length; i++)
            {
                ImageView imageView = mImageViews[i];
                // Only the first empty slot is tried; if its bitmap fails to decode, that slot
                // stays empty and the loop still stops.
                if (imageView != null && imageView.getTag() == null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                    if (bitmap != null)
                    {
                        imageView.setImageBitmap(bitmap);
                        imageView.setTag(fileName);
                    }
                    break;
                }
            }
        }
    }

    private void setImageView(String fileName, ImageView imageView)
    {
        // The tag is set only when the bitmap decodes, so a file that cannot be read leaves the
        // slot empty.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
            imageView.setTag(fileName);
        }
    }

    //显示拍照回调(如果本地不存在图片)
    public void setCameraImage(final int detailId, String str, final int index)
    {
        // An index past the last slot, or an empty path, is ignored.
        if (!TextUtils.isEmpty(str) && index < mImageViews.length)
        {
            final ImageView imageView = mImageViews[index];
            if (imageView != null)
            {
                File targetFile = new File(str);
                // A URL, or a local path that no longer exists, is looked up in the camera media
                // folder under the MD5 of the path plus its extension, and downloaded there if it
                // is missing.
                if (str.toLowerCase(Locale.getDefault()).startsWith("http") || !targetFile.exists())
                {
                    String saveDir = CameraUtils.getOutputMediaPath().getPath();
                    String extName = SysUtils.getExtensionName(str);
                    String saveName = EncryptUtils.MD5(str) + "." + extName;   //文件名加密
                    targetFile = new File(saveDir, saveName);  //新文件名
                    if (!targetFile.exists())
                    {
                        // The image index in the URL is 1-based: slot 0 asks for image_index/1.
                        String url = AppConfig.getRemoteHost() + "/api/downloadimage/detail_id/" + detailId + "/image_index/" + (index + 1);
                        SysUtils.downloadFile(url, targetFile, new Callback.CommonCallback<File>()
                        {
                            // Only shown if the holder still shows this row, not one it was
                            // rebound to while the photo downloaded.
                            @Override
                            public void onSuccess(File file)
                            {
                                if (detailId == dbModel.getInt("id"))
                                {
                                    setImageView(file.getAbsolutePath(), imageView);
                                }
                            }

                            // A failed download leaves the slot empty; nothing is retried.
                            @Override
                            public void onError(Throwable throwable, boolean isOnCallback)
                            {

                            }

                            @Override
                            public void onCancelled(CancelledException e)
                            {

                            }

                            @Override
                            public void onFinished()
                            {

                            }
                        });
                    } else
                    {
                        setImageView(targetFile.getAbsolutePath(), imageView);
                    }
                } else
                {
                    setImageView(str, imageView);
                }
            }
        }
    }

    class ImageViewOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Only slots holding an image have a tag, so taps on empty slots do nothing.
            if (v.getTag() != null)
            {
                String fileName = v.getTag().toString();
                //使用现成的库查看图片
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                File file = new File(fileName);
                // As for the camera, API 24+ is handed a FileProvider content URI it may read.
                intent.setDataAndType(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(file) : FileProvider.getUriForFile(mActivity, "com.ellaria.fileProvider", file), "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.startActivity(intent);
            }
        }
    }
}
