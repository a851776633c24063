// Stand-in for the maker's native detector library (libtortavik_lens_detectors.so), which is not
// part of these sources. It exports exactly the JNI functions that
// com.tortavik.lens.cpp.detectors.checks.CheckDetectorContractImpl declares as `external`, and does
// the image work with plain OpenCV 4.6 (core + imgproc) instead of the maker's models: the model
// buffers it is handed are not read.
//
// Detection: the largest bright quadrilateral in the image (Gaussian blur, Otsu threshold, external
// contours, approxPolyDP) whose area is 5-95 % of the image, whose mean grey is at least 40 levels
// above the rest of the image, and whose long/short side ratio fits a cheque (about 2.2:1; accepted
// 1.6-3.2).
//
// Frame buffers (processFrame*): a direct or array-backed java.nio.ByteBuffer of width x height.
//   - capacity >= width*height*4: RGBA, 8 bits per channel, rows packed;
//   - otherwise capacity >= width*height: the first width*height bytes are an 8-bit grayscale plane
//     (the Y plane of a YUV_420_888 / NV21 frame qualifies);
//   - smaller: the frame is rejected (0).
// Corners are kept in frame coordinates. getCheckRectCpp turns them by deviceOrientation (degrees
// clockwise needed to show the frame upright: 0, 90, 180, 270) and scales them to matWidth x
// matHeight when both are positive, then writes them as a 4x2 CV_32F Mat in the order top-left,
// top-right, bottom-right, bottom-left (an empty Mat when nothing was found).
//
// LCD screen check (FraudDetector.getLcdProbabilitiesCpp, on the same detector handle): a photographed
// screen shows its pixel grid, which gives the fine detail of the last crop a sharp peak at a short
// period (2 to 6 pixels) both across and down in its spectrum; paper and print spread their fine
// detail over many frequencies, or repeat in one direction only (lines of text).
//
// The cv::Mat pointers come from org.opencv.core.Mat.nativeObjAddr of Debian's OpenCV Java binding,
// which links the same libopencv_core, so they are used directly.

#include <jni.h>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

#include <algorithm>
#include <cmath>
#include <cstdint>
#include <mutex>
#include <vector>

namespace {

constexpr double kMinAreaRatio = 0.05;   // of the analysed image
constexpr double kMaxAreaRatio = 0.95;   // a quad that fills the frame is the frame itself
constexpr double kMinAspect = 1.6;       // long side / short side
constexpr double kMaxAspect = 3.2;
constexpr double kMinStdDev = 8.0;       // below this the image is flat: nothing to find
constexpr double kMinContrast = 40.0;    // mean grey inside the quad minus mean grey outside
constexpr int kMaxAnalysedSide = 640;    // frames are analysed at most this large
constexpr int kLcdPatchSide = 256;       // the centre of the crop whose spectrum is measured
constexpr double kLcdMinPeakRatio = 40.0;   // grid peak / mean of the band: from here a screen is
constexpr double kLcdMaxPeakRatio = 120.0;  // possible, and from here certain
constexpr double kLcdMinAmplitude = 4.0;    // grey levels of the grid, below which it is noise

struct CheckDetector {
    std::mutex lock;
    int framesToFinish = 1;
    double marginRatio = 0.0;
    int consecutiveDetections = 0;
    // Last detection from processFrame*, in frame coordinates (tl, tr, br, bl).
    bool hasQuad = false;
    std::vector<cv::Point2f> quad;
    int frameWidth = 0;
    int frameHeight = 0;
    // Grayscale of the last crop (cropCheckImageCpp), for the LCD screen check.
    cv::Mat lastCrop;
};

struct Detection {
    bool found = false;
    std::vector<cv::Point2f> corners;  // tl, tr, br, bl, in the coordinates of the input image
    double confidence = 0.0;           // contour area / quad area (how well the quad fits)
    double areaRatio = 0.0;            // quad area / image area
    double width = 0.0;                // longest top/bottom edge
    double height = 0.0;               // longest left/right edge
};

CheckDetector* detectorFrom(jlong address) {
    return address > 0 ? reinterpret_cast<CheckDetector*>(address) : nullptr;
}

// Orders four points as top-left, top-right, bottom-right, bottom-left: clockwise around their
// centre (image y grows downwards), starting from the point nearest the image origin.
std::vector<cv::Point2f> orderCorners(const std::vector<cv::Point2f>& pts) {
    cv::Point2f centre(0.0f, 0.0f);
    for (const auto& p : pts) centre += p;
    centre *= 1.0f / static_cast<float>(pts.size());
    std::vector<cv::Point2f> ordered = pts;
    std::sort(ordered.begin(), ordered.end(), [&](const cv::Point2f& a, const cv::Point2f& b) {
        return std::atan2(a.y - centre.y, a.x - centre.x) < std::atan2(b.y - centre.y, b.x - centre.x);
    });
    auto first = std::min_element(ordered.begin(), ordered.end(), [](const cv::Point2f& a, const cv::Point2f& b) {
        return a.x + a.y < b.x + b.y;
    });
    std::rotate(ordered.begin(), first, ordered.end());
    return ordered;
}

double distance(const cv::Point2f& a, const cv::Point2f& b) {
    return std::hypot(a.x - b.x, a.y - b.y);
}

// Finds the largest cheque-shaped bright quadrilateral in an 8-bit single-channel image.
Detection detectCheck(const cv::Mat& gray) {
    Detection best;
    if (gray.empty()) return best;

    double scale = 1.0;
    cv::Mat work = gray;
    const int longSide = std::max(gray.cols, gray.rows);
    if (longSide > kMaxAnalysedSide) {
        scale = static_cast<double>(kMaxAnalysedSide) / longSide;
        cv::resize(gray, work, cv::Size(), scale, scale, cv::INTER_AREA);
    }

    cv::Scalar mean, stdDev;
    cv::meanStdDev(work, mean, stdDev);
    if (stdDev[0] < kMinStdDev) return best;

    cv::Mat blurred, binary;
    cv::GaussianBlur(work, blurred, cv::Size(5, 5), 0);
    cv::threshold(blurred, binary, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
    cv::morphologyEx(binary, binary, cv::MORPH_CLOSE,
                     cv::getStructuringElement(cv::MORPH_RECT, cv::Size(5, 5)));

    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(binary, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);

    const double imageArea = static_cast<double>(work.cols) * work.rows;
    double bestArea = 0.0;
    for (const auto& contour : contours) {
        const double contourArea = cv::contourArea(contour);
        if (contourArea < kMinAreaRatio * imageArea) continue;

        std::vector<cv::Point> approx;
        const double perimeter = cv::arcLength(contour, true);
        for (double epsilon : {0.02, 0.04}) {
            cv::approxPolyDP(contour, approx, epsilon * perimeter, true);
            if (approx.size() == 4) break;
        }
        if (approx.size() != 4 || !cv::isContourConvex(approx)) continue;

        const double quadArea = cv::contourArea(approx);
        if (quadArea <= 0 || quadArea > kMaxAreaRatio * imageArea || quadArea <= bestArea) continue;

        std::vector<cv::Point2f> pts;
        for (const auto& p : approx) pts.emplace_back(static_cast<float>(p.x), static_cast<float>(p.y));
        std::vector<cv::Point2f> corners = orderCorners(pts);
        const double w = std::max(distance(corners[0], corners[1]), distance(corners[3], corners[2]));
        const double h = std::max(distance(corners[0], corners[3]), distance(corners[1], corners[2]));
        if (w < 1 || h < 1) continue;
        const double aspect = std::max(w, h) / std::min(w, h);
        if (aspect < kMinAspect || aspect > kMaxAspect) continue;

        cv::Mat inside = cv::Mat::zeros(work.size(), CV_8UC1);
        cv::fillConvexPoly(inside, approx, cv::Scalar(255));
        const double meanInside = cv::mean(work, inside)[0];
        const double meanOutside = cv::mean(work, ~inside)[0];
        if (meanInside - meanOutside < kMinContrast) continue;

        bestArea = quadArea;
        best.found = true;
        best.confidence = std::min(1.0, contourArea / quadArea);
        best.areaRatio = quadArea / imageArea;
        best.width = w / scale;
        best.height = h / scale;
        for (auto& c : corners) c *= static_cast<float>(1.0 / scale);
        best.corners = corners;
    }
    return best;
}

// Converts a Java frame buffer into a grayscale Mat (copied, so the buffer may change afterwards).
bool frameToGray(JNIEnv* env, jobject buffer, jint width, jint height, cv::Mat& gray) {
    if (buffer == nullptr || width <= 0 || height <= 0) return false;
    const jlong pixels = static_cast<jlong>(width) * height;

    auto fromBytes = [&](const uint8_t* data, jlong size) {
        if (size >= pixels * 4) {
            cv::Mat rgba(height, width, CV_8UC4, const_cast<uint8_t*>(data));
            cv::cvtColor(rgba, gray, cv::COLOR_RGBA2GRAY);
            return true;
        }
        if (size >= pixels) {
            cv::Mat(height, width, CV_8UC1, const_cast<uint8_t*>(data)).copyTo(gray);
            return true;
        }
        return false;
    };

    auto* direct = static_cast<uint8_t*>(env->GetDirectBufferAddress(buffer));
    if (direct != nullptr) {
        return fromBytes(direct, env->GetDirectBufferCapacity(buffer));
    }

    // A heap buffer (ByteBuffer.wrap / allocate): read its backing array.
    jclass bufferClass = env->GetObjectClass(buffer);
    jmethodID hasArray = env->GetMethodID(bufferClass, "hasArray", "()Z");
    jmethodID array = env->GetMethodID(bufferClass, "array", "()[B");
    jmethodID arrayOffset = env->GetMethodID(bufferClass, "arrayOffset", "()I");
    jmethodID capacity = env->GetMethodID(bufferClass, "capacity", "()I");
    env->DeleteLocalRef(bufferClass);
    if (hasArray == nullptr || array == nullptr || arrayOffset == nullptr || capacity == nullptr) {
        env->ExceptionClear();
        return false;
    }
    if (!env->CallBooleanMethod(buffer, hasArray)) return false;
    auto bytes = static_cast<jbyteArray>(env->CallObjectMethod(buffer, array));
    const jint offset = env->CallIntMethod(buffer, arrayOffset);
    const jint size = env->CallIntMethod(buffer, capacity);
    if (env->ExceptionCheck() || bytes == nullptr) {
        env->ExceptionClear();
        return false;
    }
    auto* data = static_cast<uint8_t*>(env->GetPrimitiveArrayCritical(bytes, nullptr));
    if (data == nullptr) return false;
    const bool ok = fromBytes(data + offset, size);
    env->ReleasePrimitiveArrayCritical(bytes, data, JNI_ABORT);
    env->DeleteLocalRef(bytes);
    return ok;
}

// Grayscale view of an input Mat of 1, 3 (BGR) or 4 (RGBA) channels, 8 bits each.
cv::Mat toGray(const cv::Mat& input) {
    cv::Mat gray;
    switch (input.channels()) {
        case 1: gray = input; break;
        case 3: cv::cvtColor(input, gray, cv::COLOR_BGR2GRAY); break;
        case 4: cv::cvtColor(input, gray, cv::COLOR_RGBA2GRAY); break;
        default: break;
    }
    if (!gray.empty() && gray.depth() != CV_8U) gray.convertTo(gray, CV_8U);
    return gray;
}

// Runs detection on a frame and records the result; returns the detection.
Detection processFrame(JNIEnv* env, jobject buffer, jint width, jint height, CheckDetector* detector) {
    cv::Mat gray;
    Detection detection;
    if (frameToGray(env, buffer, width, height, gray)) detection = detectCheck(gray);
    detector->hasQuad = detection.found;
    detector->quad = detection.corners;
    detector->frameWidth = width;
    detector->frameHeight = height;
    return detection;
}

bool insideMargins(const std::vector<cv::Point2f>& quad, int width, int height, double marginRatio) {
    const double left = marginRatio * width, right = (1.0 - marginRatio) * width;
    const double top = marginRatio * height, bottom = (1.0 - marginRatio) * height;
    for (const auto& p : quad) {
        if (p.x < left || p.x > right || p.y < top || p.y > bottom) return false;
    }
    return true;
}

// Turns a frame point clockwise by orientation degrees; (width, height) is the frame size.
cv::Point2f rotatePoint(const cv::Point2f& p, int width, int height, int orientation) {
    switch (((orientation % 360) + 360) % 360) {
        case 90: return {static_cast<float>(height) - p.y, p.x};
        case 180: return {static_cast<float>(width) - p.x, static_cast<float>(height) - p.y};
        case 270: return {p.y, static_cast<float>(width) - p.x};
        default: return p;
    }
}

// Probability that a grayscale crop was photographed off a screen (see the LCD note above).
float lcdProbability(const cv::Mat& gray) {
    const int side = std::min({gray.cols, gray.rows, kLcdPatchSide});
    if (side < 32) return 0.0f;
    cv::Mat patch, smooth;
    gray(cv::Rect((gray.cols - side) / 2, (gray.rows - side) / 2, side, side)).convertTo(patch, CV_32F);
    cv::GaussianBlur(patch, smooth, cv::Size(9, 9), 0);
    patch -= smooth;
    cv::Mat spectrum, planes[2], magnitude;
    cv::dft(patch, spectrum, cv::DFT_COMPLEX_OUTPUT);
    cv::split(spectrum, planes);
    cv::magnitude(planes[0], planes[1], magnitude);
    // The grid of a screen is periodic across and down: its peak stands on both frequency axes.
    double peakAcross = 0.0, peakDown = 0.0, sum = 0.0;
    int count = 0;
    for (int y = 0; y < side; ++y) {
        for (int x = 0; x < side; ++x) {
            const int fy = std::min(y, side - y), fx = std::min(x, side - x);
            if (std::max(fx, fy) * 6 < side) continue;  // periods over 6 pixels
            const double m = magnitude.at<float>(y, x);
            if (y == 0) peakAcross = std::max(peakAcross, m);
            if (x == 0) peakDown = std::max(peakDown, m);
            sum += m;
            ++count;
        }
    }
    const double peak = std::min(peakAcross, peakDown);
    const double mean = sum / std::max(1, count);
    const double amplitude = 2.0 * peak / (static_cast<double>(side) * side);
    if (mean <= 0.0 || amplitude < kLcdMinAmplitude) return 0.0f;
    const double share = (peak / mean - kLcdMinPeakRatio) / (kLcdMaxPeakRatio - kLcdMinPeakRatio);
    return static_cast<float>(std::min(1.0, std::max(0.0, share)));
}

}  // namespace

extern "C" {

JNIEXPORT jlong JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_initCheckDetectorCpp(
        JNIEnv*, jobject, jobject, jlong, jboolean, jint framesToFinish) {
    auto* detector = new CheckDetector();
    detector->framesToFinish = framesToFinish;
    return reinterpret_cast<jlong>(detector);
}

JNIEXPORT void JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_setFastCheckModelCpp(
        JNIEnv*, jobject, jobject, jlong, jlong) {
}

JNIEXPORT void JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_setCheckFrontCpp(
        JNIEnv*, jobject, jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr) return;
    std::lock_guard<std::mutex> guard(detector->lock);
    detector->consecutiveDetections = 0;
}

JNIEXPORT void JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_setCheckBackCpp(
        JNIEnv*, jobject, jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr) return;
    std::lock_guard<std::mutex> guard(detector->lock);
    detector->consecutiveDetections = 0;
}

JNIEXPORT void JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_setInsideCheckerCpp(
        JNIEnv*, jobject, jdouble marginRatio, jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr) return;
    std::lock_guard<std::mutex> guard(detector->lock);
    detector->marginRatio = marginRatio;
}

JNIEXPORT jint JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_processFrameCheckDetectorCpp(
        JNIEnv* env, jobject, jobject buffer, jint width, jint height, jint, jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr) return 0;
    std::lock_guard<std::mutex> guard(detector->lock);
    return processFrame(env, buffer, width, height, detector).found ? 1 : 0;
}

// Counts consecutive frames with a check (inside the margins when forceInside); the count over
// framesToFinish is the auto-capture progress. Returns 1 for a frame that counts, else 0.
JNIEXPORT jint JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_processFrameCheckAutoCaptureCpp(
        JNIEnv* env, jobject, jobject buffer, jint width, jint height, jint, jboolean forceInside,
        jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr) return 0;
    std::lock_guard<std::mutex> guard(detector->lock);
    Detection detection = processFrame(env, buffer, width, height, detector);
    bool counts = detection.found;
    if (counts && forceInside == JNI_TRUE) {
        counts = insideMargins(detection.corners, width, height, detector->marginRatio);
    }
    if (counts) {
        detector->consecutiveDetections++;
    } else {
        detector->consecutiveDetections = 0;
    }
    return counts ? 1 : 0;
}

JNIEXPORT void JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_getCheckRectCpp(
        JNIEnv*, jobject, jlong matAddress, jint matWidth, jint matHeight, jint orientation, jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr || matAddress == 0) return;
    std::lock_guard<std::mutex> guard(detector->lock);
    cv::Mat& out = *reinterpret_cast<cv::Mat*>(matAddress);
    if (!detector->hasQuad) {
        out.release();
        return;
    }
    const int normalized = ((orientation % 360) + 360) % 360;
    const bool swapped = normalized == 90 || normalized == 270;
    const float rotatedWidth = static_cast<float>(swapped ? detector->frameHeight : detector->frameWidth);
    const float rotatedHeight = static_cast<float>(swapped ? detector->frameWidth : detector->frameHeight);
    const bool rescale = matWidth > 0 && matHeight > 0;

    std::vector<cv::Point2f> points;
    for (const auto& p : detector->quad) {
        cv::Point2f q = rotatePoint(p, detector->frameWidth, detector->frameHeight, normalized);
        if (rescale) {
            q.x *= matWidth / rotatedWidth;
            q.y *= matHeight / rotatedHeight;
        }
        points.push_back(q);
    }
    points = orderCorners(points);
    out.create(4, 2, CV_32F);
    for (int i = 0; i < 4; ++i) {
        out.at<float>(i, 0) = points[i].x;
        out.at<float>(i, 1) = points[i].y;
    }
}

// Re-detects the check on inputMat and warps it into outMat1 (same type as the input, turned to
// landscape), its grayscale into outMat2 and an adaptive binarization into outMat3.
// outputProbabilities[0] = fit of the detected quad (contour area / quad area).
// outputRotationProbabilities[k] = probability that the crop needed k*90 degrees clockwise to become
// landscape: the turn applied gets the share given by how elongated the quad is, the opposite turn
// the rest.
// Returns 1 on success, 0 when no check was found (outputs then hold the uncropped image).
JNIEXPORT jint JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_cropCheckImageCpp(
        JNIEnv* env, jobject, jlong matAddress, jlong outMat1Address, jlong outMat2Address,
        jlong outMat3Address, jfloatArray outputProbabilities, jfloatArray outputRotationProbabilities,
        jboolean autoCaptureOn, jboolean isDocumentDetected, jint deviceOrientation, jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr || matAddress == 0 || outMat1Address == 0 || outMat2Address == 0 ||
        outMat3Address == 0) {
        return 0;
    }
    std::lock_guard<std::mutex> guard(detector->lock);
    const cv::Mat& input = *reinterpret_cast<cv::Mat*>(matAddress);
    cv::Mat& out1 = *reinterpret_cast<cv::Mat*>(outMat1Address);
    cv::Mat& out2 = *reinterpret_cast<cv::Mat*>(outMat2Address);
    cv::Mat& out3 = *reinterpret_cast<cv::Mat*>(outMat3Address);

    cv::Mat gray = toGray(input);
    if (gray.empty()) return 0;

    Detection detection;
    if (isDocumentDetected == JNI_TRUE) detection = detectCheck(gray);

    std::vector<float> rotation(4, 0.0f);
    if (detection.found) {
        const int w = std::max(1, static_cast<int>(std::lround(detection.width)));
        const int h = std::max(1, static_cast<int>(std::lround(detection.height)));
        const std::vector<cv::Point2f> target = {
                {0.0f, 0.0f}, {static_cast<float>(w), 0.0f},
                {static_cast<float>(w), static_cast<float>(h)}, {0.0f, static_cast<float>(h)}};
        cv::Mat transform = cv::getPerspectiveTransform(detection.corners, target);
        cv::Mat warped;
        cv::warpPerspective(input, warped, transform, cv::Size(w, h), cv::INTER_LINEAR,
                            cv::BORDER_REPLICATE);

        // A cheque is landscape: a portrait crop is turned, clockwise unless the device is at 270.
        int turn = 0;
        if (h > w) {
            turn = (((deviceOrientation % 360) + 360) % 360) == 270 ? 3 : 1;
            cv::rotate(warped, warped, turn == 1 ? cv::ROTATE_90_CLOCKWISE : cv::ROTATE_90_COUNTERCLOCKWISE);
        }
        const double aspect = static_cast<double>(std::max(w, h)) / std::min(w, h);
        const float certainty = static_cast<float>(
                0.5 + 0.5 * std::min(1.0, std::max(0.0, (aspect - 1.0) / (2.2 - 1.0))));
        rotation[turn] = certainty;
        rotation[(turn + 2) % 4] = 1.0f - certainty;
        warped.copyTo(out1);
    } else {
        input.copyTo(out1);
    }

    cv::Mat outGray = toGray(out1);
    outGray.copyTo(out2);
    outGray.copyTo(detector->lastCrop);
    cv::adaptiveThreshold(outGray, out3, 255, cv::ADAPTIVE_THRESH_GAUSSIAN_C, cv::THRESH_BINARY, 25, 10);

    if (outputProbabilities != nullptr && env->GetArrayLength(outputProbabilities) > 0) {
        const jfloat confidence = static_cast<jfloat>(detection.found ? detection.confidence : 0.0);
        env->SetFloatArrayRegion(outputProbabilities, 0, 1, &confidence);
    }
    if (outputRotationProbabilities != nullptr) {
        const jsize count = std::min<jsize>(4, env->GetArrayLength(outputRotationProbabilities));
        if (count > 0) env->SetFloatArrayRegion(outputRotationProbabilities, 0, count, rotation.data());
    }

    // A capture ends the auto-capture run, which starts again from zero.
    if (autoCaptureOn == JNI_TRUE) detector->consecutiveDetections = 0;
    return detection.found ? 1 : 0;
}

JNIEXPORT jfloat JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_getCheckAutoCaptureProgress(
        JNIEnv*, jobject, jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr) return 0.0f;
    std::lock_guard<std::mutex> guard(detector->lock);
    const int frames = std::max(1, detector->framesToFinish);
    return std::min(1.0f, static_cast<float>(detector->consecutiveDetections) / frames);
}

JNIEXPORT void JNICALL
Java_com_tortavik_lens_cpp_detectors_checks_CheckDetectorContractImpl_deleteCheckDetectorCpp(
        JNIEnv*, jobject, jlong address) {
    delete detectorFrom(address);
}

// One LCD probability per crop of the detector: the last one, or none before the first crop.
JNIEXPORT jfloatArray JNICALL
Java_com_tortavik_lens_cpp_detectors_documents_FraudDetector_getLcdProbabilitiesCpp(
        JNIEnv* env, jobject, jlong address) {
    CheckDetector* detector = detectorFrom(address);
    if (detector == nullptr) return env->NewFloatArray(0);
    std::lock_guard<std::mutex> guard(detector->lock);
    if (detector->lastCrop.empty()) return env->NewFloatArray(0);
    const jfloat probability = lcdProbability(detector->lastCrop);
    jfloatArray result = env->NewFloatArray(1);
    env->SetFloatArrayRegion(result, 0, 1, &probability);
    return result;
}

}  // extern "C"
