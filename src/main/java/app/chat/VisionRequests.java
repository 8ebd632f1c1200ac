/*
 * Builds a Cloud Vision SafeSearch request for one image and reads its verdict. buildVisionRequest
 * returns the request unsent. The caller executes it and passes the BatchAnnotateImagesResponse to
 * isValidResponse for a yes or no, or to extractResult for a readable summary. Both readers take
 * only the first response, which matches the single image the request carries.
 */
package app.chat;

import android.app.Activity;
import android.util.Log;

import hima.app.mibelio.kankoku2.R;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.SafeSearchAnnotation;

import java.io.IOException;
import java.util.ArrayList;

public class VisionRequests {

    /**
     * Gives a line such as "adult: UNLIKELY, violence: VERY_UNLIKELY, racy: POSSIBLE" from the
     * three likelihood strings of the first image.
     */
    public static String extractResult(BatchAnnotateImagesResponse response) {
        SafeSearchAnnotation annotation = response.getResponses().get(0).getSafeSearchAnnotation();
        return "adult: " + annotation.getAdult() + ", violence: " + annotation.getViolence() + ", racy: " + annotation.getRacy();
    }

    /** An image is valid when adult, violence and racy are each rated below LIKELY. */
    public static boolean isValidResponse(BatchAnnotateImagesResponse response) {
        SafeSearchAnnotation annotation = response.getResponses().get(0).getSafeSearchAnnotation();
        return belowLikely(annotation.getAdult()) && belowLikely(annotation.getViolence()) && belowLikely(annotation.getRacy());
    }

    /**
     * Only LIKELY and VERY_LIKELY fail; POSSIBLE, UNLIKELY, any other string and null pass. With
     * adult POSSIBLE, violence UNLIKELY and racy LIKELY, isValidResponse returns false.
     */
    private static boolean belowLikely(String likelihood) {
        return !"LIKELY".equals(likelihood) && !"VERY_LIKELY".equals(likelihood);
    }

    public static Vision.Images.Annotate buildVisionRequest(final byte[] imageBytes, final Activity activity) throws IOException {
        NetHttpTransport httpTransport = new NetHttpTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        VisionRequestInitializer requestInitializer = new VisionRequestInitializer("YOUR_API_KEY") {
            /**
             * Adds the app's package name and signing certificate hash to the request headers.
             */
            @Override
            protected void initializeVisionRequest(VisionRequest<?> clientRequest) throws IOException {
                super.initializeVisionRequest(clientRequest);
                // Without an activity the request carries only the key set by the superclass, with
                // neither a package header nor a certificate header.
                if (activity == null) return;
                String packageName = activity.getPackageName();
                clientRequest.getRequestHeaders().set("X-Android-Package", packageName);
                String sig = SignatureHelper.getSignatureHash(activity.getPackageManager(), packageName);

                clientRequest.getRequestHeaders().set("X-Android-Cert", sig);
            }
        };
        // The third argument is the HttpRequestInitializer, left null so only the Vision
        // initializer below shapes each request.
        Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
        builder.setVisionRequestInitializer(requestInitializer);
        // The server is the vision_server setting; without an activity the client's default.
        if (activity != null) builder.setRootUrl(activity.getString(R.string.vision_server));
        Vision vision = builder.build();
        // Create request to annotate image
        BatchAnnotateImagesRequest request = new BatchAnnotateImagesRequest();
        // Each double-brace list is an anonymous ArrayList subclass whose initializer adds the
        // items; the outer list holds one image request with one feature.
        request.setRequests(new ArrayList<AnnotateImageRequest>() {{
            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
            Image base64EncodedImage = new Image();
            // encodeContent stores the bytes as base64 in the image's content field, so the image
            // travels inline in the JSON body.
            base64EncodedImage.encodeContent(imageBytes); // Encode the image bytes
            annotateImageRequest.setImage(base64EncodedImage);

            annotateImageRequest.setFeatures(new ArrayList<Feature>() {{
                Feature safeSearchFeature = new Feature();
                safeSearchFeature.setType("SAFE_SEARCH_DETECTION");
                add(safeSearchFeature);
            }});

            add(annotateImageRequest);
        }});

        Vision.Images.Annotate visualRequest = vision.images().annotate(request);

        // The request body is sent without gzip compression. Calling execute() on the returned
        // object performs network I/O, which Android forbids on the main thread.
        visualRequest.setDisableGZipContent(true);
        Log.d("IMAGE", "created Cloud Vision request object, sending request");
        return visualRequest;
    }
}
