/*
 * Keeps an EditTextPreference value encrypted with DesEncrypt in storage and masks its summary on
 * screen. persistString encrypts before the superclass writes, getPersistedString decrypts what
 * the superclass returns, and getSummary shows the summary as password dots.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

import jp.co.beltelio.print.DesEncrypt;

/**
 * Passwordを暗号化 / 復号化するPreference.
 *
 */
class PasswordPreference0 extends EditTextPreference {

    /**
     * コンストラクタ.
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public PasswordPreference0(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 保存された文字列のデコード.
     *
     * @param defaultReturnValue デフォルト値
     * @return デコード済みの文字列
     */
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        String encValue = super.getPersistedString(defaultReturnValue);
        // A null or default value is returned as is, because the default was never encrypted and
        // can't be decrypted.
        if (encValue == null || encValue.equals(defaultReturnValue)) {
            return encValue;
        } else {
            // DesEncryptで復号化
            DesEncrypt encryptor = new DesEncrypt();
            return encryptor.decrypt(encValue);
        }
    }

    /**
     * 受け取った文字列のエンコードして保存.
     *
     * @param value 文字列
     * @return 保存完了時はtrue
     */
    @Override
    protected boolean persistString(String value) {
        // DesEncryptで暗号化
        DesEncrypt encryptor = new DesEncrypt();
        // Only the encrypted form is handed to the superclass, so the plain value never reaches
        // storage.
        return super.persistString(encryptor.encrypt(value));
    }

    /**
     * サマリーをマスクして返す(パスワードが見えてしまうのを避けるため、本メソッドをオーバーライド).
     *
     * @return サマリー用の文字列
     */
    @Override
    public CharSequence getSummary() {
        CharSequence superSummary = super.getSummary();
        if (superSummary != null) {
            // サマリーはパスワード表示用に変換して返す
            PasswordTransformationMethod pwTransMethod = PasswordTransformationMethod.getInstance();
            // Passing null as the view is enough here, since only the masked character sequence is
            // needed.
            superSummary = pwTransMethod.getTransformation(superSummary, null);
        }
        return superSummary;
    }
}
