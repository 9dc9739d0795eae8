/*
 * Part of the depot web service stand-in (see DepotService): the member lookup, the login and
 * the system parameters.
 */
package depotservice;

import java.util.List;
import java.util.Map;

public class LoginMethods {
    public static String[] MemberInfoGeByMemberIDForApp(Call c) throws Exception {
        Map<String, String> member = c.row("SELECT Host FROM Member WHERE MemberID = ?", c.i("MemberID"));
        if (member == null || c.i("MemberID") == 0) {
            return new String[]{"0", "E", "会员不存在"};
        }
        return new String[]{member.get("Host"), "S", ""};
    }

    public static String[] UserLogin(Call c) throws Exception {
        Map<String, String> user = c.row("SELECT UserID, UserName, UserType FROM SysUser WHERE MemberID = ? AND LoginName = ? AND PassWord = ?",
                c.i("MemberID"), c.s("P_LoginName"), c.s("P_PassWord"));
        if (user == null) {
            return new String[]{"0", "0", "0", "E", "用户名或密码错误"};
        }
        return new String[]{user.get("UserID"), user.get("UserName"), user.get("UserType"), "S", "登录成功"};
    }

    /** [0] the named parameter's value (or the default sent), [2] every parameter. */
    public static String[] GetSysParam(Call c) throws Exception {
        if (c.user() == null) {
            return Call.denied();
        }
        List<Map<String, String>> params = c.rows("SELECT ParamID, ParamName, ParamValue FROM SysParam ORDER BY ParamID");
        String value = c.s("DefaultParamValue");
        for (Map<String, String> p : params) {
            if (p.get("ParamName").equals(c.s("ParamName"))) {
                value = p.get("ParamValue");
            }
        }
        String[] reply = Call.list(params);
        reply[0] = value;
        return reply;
    }
}
