/*
 * Shows an upload mission's logo and lets the user pick a gallery image, then opens
 * ShowUploadImageActivity with that image's file path and the mission ids. setDetail must be
 * called before onCreateView, which reads the logo from missionDetail, and before a pick result
 * arrives, since the ids come from both details. pickImage starts the picker, and onActivityResult
 * turns the returned content Uri into a file path.
 */
package com.fenlemex.funmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.ShowUploadImageActivity;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;

/**
 * 上传任务页
 * 
 */
public class Mission_UploadFragment extends Fragment {

	private MissionDetail missionDetail;
	private MissionEffectsDetail effectsDetail;
	private static final int REQUEST_PICK_IMAGE = 1;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_upload, null);
		ImageView ivUpload = (ImageView) rootView.findViewById(R.id.iv_upload);
		Glide.with(MyApplication.getAppContext()).load(missionDetail.getProgram_logo()).placeholder(R.mipmap.home_mission1).centerCrop().
				error(R.mipmap.home_mission1).into(ivUpload);
		return rootView;
	}

	public void setDetail(MissionDetail missionDetail, MissionEffectsDetail detail) {
		this.missionDetail = missionDetail;
		this.effectsDetail = detail;
	}

	public void pickImage() {
		Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentPick, REQUEST_PICK_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles only a successful result of this fragment's own pick request that carries data;
		// all other results are ignored.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImageUri = data.getData();
			String[] projection = { MediaStore.Images.Media.DATA };

			// The path is read from the MediaStore DATA column. A null cursor or an empty result
			// returns here without opening the upload screen, and the cursor is closed on each
			// path.
			Cursor cursor = MyApplication.getAppContext().getContentResolver().query(selectedImageUri, projection, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				if (cursor != null)
					cursor.close();
				return;
			}
			
			int columnIndex = cursor.getColumnIndex(projection[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			
			showUploadActivity(picturePath);
		}
	}
	
	private void showUploadActivity(String path){
		Intent intent = new Intent(MyApplication.getAppContext(), ShowUploadImageActivity.class);
		intent.putExtra("imaePath", path);
		// Ids are passed as strings by concatenating them with an empty string.
		intent.putExtra("effect_id", "" + effectsDetail.getEffect_id());
		intent.putExtra("effect_module_code", "" + effectsDetail.getEffect_module_code());
		intent.putExtra("program_id", "" + missionDetail.getProgram_id());
		startActivity(intent);
	}
}
