/*
 * Lists ethnic groups, each constant pairing its romanized name with a Chinese display label.
 * MappingUtil.getNationCode scans values() for an exact label match and returns the constant's
 * name, so labels must match the text callers pass. Declaration order sets the order of values(),
 * so if a label were duplicated, the earlier constant would win.
 */
package com.welronix.bpo.common;

public enum NationEnum {
    HAN("汉"),
    MENG_GU("蒙古"),
    HUI("回"),
    ZANG("藏"),
    WEI_WU_ER("维吾尔"),
    MIAO("苗"),
    YI("彝"),
    ZHUNAG("壮"),
    BU_YI("布依"),
    CHAO_XIAN("朝鲜"),
    MAN("满"),
    DONG("侗"),
    YAO("瑶"),
    BAI("白"),
    TU_JIA("土家"),
    HA_NI("哈尼"),
    HA_SA_KE("哈萨克"),
    DAI("傣"),
    LI("黎"),
    LI_LI("傈僳"),
    WA("佤"),
    SHE("畲"),
    GAO_SHAN("高山"),
    LA_HU("拉祜"),
    SHUI("水"),
    DONG_XIANG("东乡"),
    NA_XI("纳西"),
    JING_PO("景颇"),
    KE_ER_KE_ZI("柯尔克孜"),
    TU("土"),
    DA_WO_ER("达斡尔"),
    MU_LAO("仫佬"),
    QIANG("羌"),
    BU_LANG("布朗"),
    SA_LA("撒拉"),
    MAO_NAN("毛南"),
    YI_LAO("仡佬"),
    XI_BO("锡伯"),
    A_CHANG("阿昌"),
    PU_MI("普米"),
    TA_JI_KE("塔吉克"),
    NU("怒"),
    WU_ZI_BIE_KE("乌兹别克"),
    E_LUO_SI("俄罗斯"),
    E_WEN_KE("鄂温克"),
    DE_ANG("德昂"),
    BAO_AN("保安"),
    YU_GU("裕固"),
    JING("京"),
    TA_TA_ER("塔塔尔"),
    DU_LONG("独龙"),
    E_LUN_CHUN("鄂伦春"),
    HE_ZE("赫哲"),
    MEN_BA("门巴"),
    LUO_BA("珞巴"),
    JI_NUO("基诺"),
    OTHER("其他");;

    private String label;

    NationEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
