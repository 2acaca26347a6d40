package ace.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 리스트 Tag 데이터를 LIST 전송용 label 문자열로 바꿉니다.
 */
public final class TagLabels {
	private TagLabels() {
	}

	/**
	 * 각 항목을 하나의 label 문자열로 만듭니다. null 항목은 건너뜁니다. URL 인코딩은 전송 시 Uri.Builder 가 합니다.
	 */
	public static List<String> toQueryStrings(Context context, List list) {
		List<String> result = new ArrayList<>();
		if (list != null) {
			for (Object item : list) {
				if (item != null) {
					result.add(item.toString());
				}
			}
		}
		return result;
	}
}
