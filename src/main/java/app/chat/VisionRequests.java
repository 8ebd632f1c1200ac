package app.chat;

import android.app.Activity;
import android.util.Log;

import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;

import java.io.IOException;
import java.util.ArrayList;

public class VisionRequests {

    public static String extractResult(BatchAnnotateImagesResponse response) {
        ((AnnotateImageResponse) response.k().get(0)).k();
        throw null;
    }

    public static boolean isValidResponse(BatchAnnotateImagesResponse response) {
        ((AnnotateImageResponse) response.k().get(0)).k();
        throw null;
    }

    /**
     * Builds a Cloud Vision request that asks only for safe-search detection on a single image.
     * The request is returned without being executed.
     */
    public static Vision.Images.Annotate buildVisionRequest(final byte[] imageBytes, final Activity activity) throws IOException {
        t5.e_2 httpTransport = new t5.e_2();
        w5.a_2 jsonFactory = w5.a_2.k();
        VisionRequestInitializer requestInitializer = new VisionRequestInitializer("YOUR_API_KEY") {
            /**
             * Adds the app's package name and signing certificate hash to the request headers.
             */
            @Override
            protected void initializeVisionRequest(VisionRequest<?> clientRequest) throws IOException {
                super.initializeVisionRequest(clientRequest);
                // Without an activity, the package and certificate headers are left out.
                if (activity == null) return;
                String packageName = activity.getPackageName();
                clientRequest.l().d("X-Android-Package", packageName);
                String sig = SignatureHelper.getSignatureHash(activity.getPackageManager(), packageName);

                clientRequest.l().d("X-Android-Cert", sig);
            }
        };
        Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
        builder.l(requestInitializer);
        Vision vision = builder.h();
        // Create request to annotate image
        BatchAnnotateImagesRequest request = new BatchAnnotateImagesRequest();
        request.setRequests(new ArrayList<AnnotateImageRequest>() {{
            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
            Image base64EncodedImage = new Image();
            // encodeContent stores the raw bytes base64-encoded for the JSON body.
            base64EncodedImage.encodeContent(imageBytes); // Encode the image bytes
            annotateImageRequest.setImage(base64EncodedImage);

            annotateImageRequest.setFeatures(new ArrayList<Feature>() {{
                Feature labelDetection = new Feature();
                labelDetection.l("SAFE_SEARCH_DETECTION");
                add(labelDetection);
            }});

            add(annotateImageRequest);
        }});

        Vision.Images.Annotate visualRequest = vision.k().annotate(request);

        visualRequest.v(true);
        Log.d("IMAGE", "created Cloud Vision request object, sending request");
        return visualRequest;
    }
}
