/*
 * Fragment that shows one print-preview page. It displays a "page/total" label and the page image
 * decoded from the file path in its arguments. If the file does not exist or cannot be decoded, it
 * shows a progress indicator instead. Rotation and suffix conversion are set through setters after
 * construction and before the view is created.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PreviewPageFragment extends Fragment {

    /**
     * Angle in degrees handed to the image view; applied only while
     * PrintPreviewFragment.pagesRendered is false.
     */
    private int rotation;
    /**
     * When true, the path from the arguments is passed through PrintingHelper.addCorrectSuffix
     * before the file is checked.
     */
    private boolean needsConversion;

    public PreviewPageFragment() {
        rotation = 0;
        needsConversion = false;
    }

    public void setRotation(int r) { rotation = r; }
    public void setNeedsConversion(boolean b) { needsConversion = b; }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_preview_page, container, false);

        fitImageView imageView = (fitImageView) v.findViewById(R.id.frg_preview_img_preview);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.frg_preview_prg_preview);
        TextView page = (TextView) v.findViewById(R.id.frg_preview_txt_page);

        // If the layout lacks any of the three views, the inflated view is returned with no page
        // content bound.
        if (imageView != null && progress != null && page != null) {
            // The arguments must carry "section_number" and "file_path"; a fragment created
            // without arguments fails here with a NullPointerException.
            int pageNode = getArguments().getInt("section_number");
            String path = getArguments().getString("file_path");

            // "current/total" page label
            String value = String.valueOf(pageNode) + "/" + String.valueOf(PrintPreviewFragment.pageCount);
            page.setText(value);

            String usePath = path;
            if (needsConversion) {
                usePath = PrintingHelper.addCorrectSuffix(path);
            }

            File f = new File(usePath);
            if (f.exists()) {
                Bitmap bitmap;

                bitmap = PrintingHelper.decodeBitmap(f.getPath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // Applied only until PrintPreviewFragment reports its pages rendered; after
                    // that the image is shown unrotated.
                    if (!PrintPreviewFragment.pagesRendered) {
                        imageView.setRotation(rotation);
                    }
                    progress.setVisibility(View.GONE);
                    return v;
                }
            }

            // no image yet: keep showing the progress indicator
            imageView.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
