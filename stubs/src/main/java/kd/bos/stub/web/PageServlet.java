// Stand-in for the platform's servlets behind the filters: the entry pages, getConfig.do (echoes the params it gets) and batchInvokeAction.do (runs WebApp.CLICKS on a form view, answers what it sent and showed).
package kd.bos.stub.web;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class PageServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getRequestURI().substring(request.getContextPath().length());
        response.setContentType("text/plain;charset=UTF-8");
        if ("/".equals(path) || "/index.html".equals(path) || "/mobile.html".equals(path)) {
            response.getWriter().println("page " + path + "?" + request.getQueryString());
        } else if ("/form/getConfig.do".equals(path)) {
            JSONObject answer = new JSONObject();
            answer.put("params", JSON.parse(request.getParameter("params")));
            response.getWriter().println(answer.toJSONString());
        } else if ("/form/batchInvokeAction.do".equals(path)) {
            Consumer<IFormView> click = WebApp.CLICKS.get(String.valueOf(request.getParameter("key")));
            FormView view = new FormView(new FormShowParameter());
            if (click != null) {
                click.accept(view);
            }
            List<String> answer = new ArrayList<>(view.clientViewProxy.sent);
            answer.addAll(view.shown);
            response.getWriter().println(JSON.toJSONString(answer));
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
