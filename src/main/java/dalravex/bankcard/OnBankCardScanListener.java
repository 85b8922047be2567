package dalravex.bankcard;

/**
 * 扫描 银行信息的监听
 */

public interface OnBankCardScanListener {
    /**
     * 银行卡识别成功
     */
    void onSuccess(String cardNumbers, String bankName, String imgPath);

    /**
     * 银行卡识别失败
     *
     * @param e 错误信息
     */
    void onFailed(Throwable e);
}
