package api2;

import android.content.Context;
import android.database.Cursor;

import api.ApiClient;
import model.LogRecord;
import popup.DateUtils;
import popup.SharedPrefs;

import com.tms.sdk.api.request.BaseRequest;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그 수집 전송 요청.
 *
 *   - yesterday ~ today 까지의 로그를 읽어 apiLogs / privateLogs 두 섹션으로 묶어 전송
 *   - 성공 시 전송한 날짜의 로그 삭제
 *   - private 로그: 시간대 단위로 그룹핑, "S" 에는 시간대별로 gap 이 가장 컸던 값을 기록
 */
public class LogCollectRequest extends BaseRequest {

    public LogCollectRequest(Context context) {
        super(context);
    }

    /**
     * @param yesterday 수집 시작 날짜
     */
    public void sendCollectLog(final String yesterday, final ApiClient.ResponseCallback callback) {
        try {
            // A null body means nothing was read or JSON building failed. The request is skipped
            // and callback is not called.
            JSONObject body = buildCollectBody(yesterday);
            if (body == null) {
              // 수집할 로그 없음
              return;
            }

            apiClient.requestAfterDeviceCert("collectLog.m", body, new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String resultCode, JSONObject resultBody) {
                    if ("000".equals(resultCode)) {
                      markLogsCollected(resultBody);
                    }
                    if (callback != null) {
                      callback.onResponse(resultCode, resultBody);
                    }
                }
            });
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    /** yesterday~today 구간의 로그를 수집해 apiLogs / privateLogs 두 섹션으로 포장. */
    public JSONObject buildCollectBody(String yesterday) {
        try {
            JSONObject logBodys    = new JSONObject();

            Cursor c = null;
            String  type=new String();

            // 로그 수집(yesterday~today, apiLog와 통합로그 수집)
            String from                = yesterday;
            String to                  = DateUtils.today();
            long days                  = DateUtils.daysBetween(from, to);
            boolean hasLogs            = false;

            // 1. ApiLog와 통합로그 순회
            for (int i = 0; i < 2; i++) {
                JSONObject logBody     = new JSONObject();
                // api 로그 항목과 private 로그 본문이 같은 객체를 사용
                JSONObject privateBody = new JSONObject();
                JSONArray apiArray     = new JSONArray();

                // 2. 날짜별 순회
                for (int j = 0; j < days; j++) {

                    // 1시간 단위로 나누어서 private log 수집
                    HashMap<String, Long> gapPerFeedback = new HashMap<String, Long>();
                    StringBuilder prvSummaryLog = new StringBuilder(1024);
                    StringBuilder hourValues = new StringBuilder(1024);
                    String prevTime            = "000000";
                    // "-1" means there is no previous value yet, so the day's first row opens its
                    // hour and records no gap.
                    String prevValue           = "-1";
                    String hourCycle           = "00";
                    int    index               = 0;

                    if (i == 0) {
                        type = "apiLogs";
                        c    = msgStore.getLogs("A", from);
                    } else if (i == 1) {
                        type = "privateLogs";
                        c = msgStore.getLogs("P", from);
                    }

                    // 3. log 읽기
                    while (c.moveToNext()) {
                        hasLogs = true;
                        LogRecord logRow = new LogRecord(c);

                        // hasLogs is set before the flag checks, so a body is still sent when
                        // every row is filtered out because its flag is not "Y".
                        if (("A".equals(logRow.type)) && ("Y".equals(SharedPrefs.get(context, "api_log_flag")))) {
                            privateBody.put("time", logRow.time);
                            privateBody.put("api", logRow.api);
                            privateBody.put("param", logRow.param);
                            privateBody.put("result", logRow.result);
                            apiArray.put(privateBody);
                            // Uses a fresh object per row so later rows do not overwrite the entry
                            // already in apiArray.
                            privateBody = new JSONObject();
                        } else if (("P".equals(logRow.type)) && ("Y".equals(SharedPrefs.get(context, "private_log_flag")))) {
                            String loghour = logRow.time.substring(0, 2);
                            long gap = DateUtils.timeGap(prevTime, logRow.time, from);
                            // Within the same hour, the gap since the previous row is credited to
                            // the previous row's value, keeping each value's largest gap.
                            if (loghour.equals(hourCycle) || "-1".equals(prevValue)) {
                                hourValues.append(logRow.value);
                                if (!prevValue.equals("-1"))
                                    putMax(gapPerFeedback, gap, prevValue);
                            } else {
                                // The hour changed, so the hour that just ended is flushed before
                                // this row starts the next one.
                                String hourEntry = hourValues.toString();
                                // Keeps only the last 10 characters. A 12-character log
                                // "ABCDEFGHIJKL" becomes "CDEFGHIJKL".
                                hourEntry = (hourEntry.length() < 10) ? hourEntry : hourEntry.substring(hourEntry.length() - 10, hourEntry.length());
                                putMax(gapPerFeedback, gap, prevValue);
                                privateBody.put(hourCycle, hourEntry);
                                hourValues.delete(0, hourValues.length());
                                hourValues.append(logRow.value);
                                // Appends the value with the largest gap in the finished hour,
                                // "|"-separated. It appends an empty key when no gap was recorded.
                                prvSummaryLog.append(findMaxKey(gapPerFeedback) + "|");//find MaxKey
                                gapPerFeedback.clear();
                            }
                            // On the cursor's last row, flush the open hour and write "S" without
                            // its trailing "|", so "a|b|" becomes "a|b".
                            if ((c.getCount() - 1) == index) {
                                String hourEntry = hourValues.toString();
                                hourEntry = (hourEntry.length() < 10) ? hourEntry : hourEntry.substring(hourEntry.length() - 10, hourEntry.length());
                                prvSummaryLog.append(findMaxKey(gapPerFeedback) + "|");//find MaxKey
                                privateBody.put(loghour, hourEntry);
                                privateBody.put("S", prvSummaryLog.toString().substring(0, prvSummaryLog.length() - 1));
                            }
                            // The current row becomes the reference for the next row's gap and
                            // hour comparison.
                            prevValue = logRow.value;
                            prevTime = logRow.time;
                            hourCycle = loghour;
                            index++;
                        }
                    }
                    c.close();

                    if (i == 0) {
                        logBody.put(from, apiArray);
                        from = DateUtils.nextDay(from);
                    } else if (i == 1) {
                        logBody.put(from, privateBody);
                        privateBody = new JSONObject();
                        from = DateUtils.nextDay(from);
                    }
                }
                logBodys.put(type, logBody);
                // Rewinds to the start date so the second pass covers the same dates as the first.
                from = yesterday;
            }

            if (!hasLogs) {
                // 로그 기록이 없으면 전송하지 않음
                return null;
            }

            return logBodys;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 성공 응답 수신 시 수집한 날짜부터 오늘 전까지의 로그 레코드 삭제. */
    private boolean markLogsCollected(JSONObject resultBody) {
        try {
            // Deletion starts at the stored "yesterday" preference, not at the date the body was
            // built from.
            String yesterday = SharedPrefs.get(context, "yesterday");
            long days = DateUtils.daysBetween(yesterday, DateUtils.today());

            for (long i = 0; i < days; i++) {
                msgStore.deleteLogs(yesterday);
                yesterday = DateUtils.nextDay(yesterday);
            }

            // The next collection starts from today.
            yesterday = DateUtils.today();
            SharedPrefs.put(context, "yesterday", yesterday);
            SharedPrefs.put(context, "oneday_log", "Y");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /** duration 이 최대인 key 반환. */
    private String findMaxKey(HashMap<String, Long> gaps) {
        long maxvalue = 0;
        String maxKey = "";
        Set<String> set = gaps.keySet();
        for (String key : set) {
            long value = gaps.get(key);
            // Because of <=, ties go to the key met last in HashMap order, which is unspecified. A
            // zero value still wins over nothing, and an empty map yields "".
            if (maxvalue <= value) {
                maxvalue = value;
                maxKey = key;
            }
        }
        return maxKey;
    }

    /**
     * hashmap에 동일 Key가 있으면 큰 값으로 업데이트
     */
    private void putMax(HashMap<String, Long> gaps, long duration, String key) {
        if (gaps.containsKey(key)) {
            long value = gaps.get(key);
            // Keeps the larger duration: if 30 is stored and 12 arrives, 30 stays.
            duration = (duration < value) ? value : duration;
        }
        gaps.put(key, duration);
    }
}
