package com.soltato.etc;

/**
 * Type and result codes reuse the same strings ("01", "02", "03"), so compare each only against
 * its own group.
 */
public interface DSPatternConfig {

    String PATTERN_TYPE_SETTING = "01";			    //패턴 설정
    String PATTERN_TYPE_CHANGE = "02";		        //패턴 변경
    String PATTERN_TYPE_VERIFY = "03";              //패턴 검증

    String PATTERN_RESULT_SUCCESS = "00";			//성공
    String PATTERN_RESULT_FAIL = "01";			    //실패
    String PATTERN_RESULT_INCONSISTENCY = "02";     //불일치

    String PATTERN_RESULT_LIMITED_EXCESS = "03";	//횟수제한초과
    String PATTERN_RESULT_NOT_SET = "04";			//미등록
    String PATTERN_RESULT_CANCEL = "05";			//취소

    String PATTERN_RESULT_RESET_CALLBACK = "06";    //콜백재설정

    String PATTERN_RESULT_MAX_COUNT_OVER = "07";    //Max LockCount 횟수초과
    String PATTERN_RESULT_IGNORE_MAX_LOCK_COUNT_SET = "08";    //Sdk가 이미 인스턴스 생성되어있고 이전에 생성할때와 MaxLockCount값이 변경되었음
}
