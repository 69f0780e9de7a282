// Stand-in server "gaia": report/log, the client's error log, kept in State.reports.
package gaia;

import java.util.Map;

class ReportArea {

    static void register(Map<String, Handler> paths) {
        paths.put("report/log", ReportArea::log);
    }

    static void log(Req req, Map<String, Object> out) {
        State.Report report = new State.Report();
        report.member_no = req.member == null ? "" : req.member.member_no;
        report.msg = req.text("msg");
        report.regdt = State.now();
        req.state.reports.add(report);
    }
}
