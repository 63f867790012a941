// Stand-in for RxGalleryFinal 1.1.x (not served by any registry): picks one image from the
// device's gallery. It starts ACTION_PICK on MediaStore images through a headless fragment of the
// calling FragmentActivity; on the answer the disposable's onEvent gets an ImageRadioResultEvent
// and cropAfter the picked file's path (a file Uri's path, or a content Uri's MediaStore DATA
// column). Nothing is delivered when the user cancels.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

public class RxGalleryFinalApi {
    private final Activity activity;
    private RxBusResultDisposable<ImageRadioResultEvent> resultDisposable;
    private IRadioImageCheckedListener checkedListener;

    private RxGalleryFinalApi(Activity activity) {
        this.activity = activity;
    }

    public static RxGalleryFinalApi getInstance(Activity activity) {
        return new RxGalleryFinalApi(activity);
    }

    public RxGalleryFinalApi openGalleryRadioImgDefault(RxBusResultDisposable<ImageRadioResultEvent> rxBusResultDisposable) {
        resultDisposable = rxBusResultDisposable;
        PickFragment fragment = new PickFragment();
        fragment.api = this;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "rxgalleryfinal.pick").commitNowAllowingStateLoss();
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
        return this;
    }

    public RxGalleryFinalApi onCropImageResult(IRadioImageCheckedListener listener) {
        checkedListener = listener;
        return this;
    }

    private void deliver(Uri uri) {
        resultDisposable.onNext(new ImageRadioResultEvent());
        checkedListener.cropAfter(pathOf(uri));
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Headless fragment that receives the gallery's answer. */
    public static class PickFragment extends Fragment {
        RxGalleryFinalApi api;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // api is null in a fragment that Android re-created along with its activity.
            if (resultCode == Activity.RESULT_OK && api != null) {
                api.deliver(data.getData());
            }
        }
    }
}
