# Stand-in for the SaprMarks marks server and the BRS portal, which can't be had here.
# Every answer is computed from the data file, which is re-read on each request.
# Usage: python3 stubs/server.py [PORT] [DATAFILE]   (defaults: 8000, data.json beside this script)
import datetime
import html
import json
import os
import sys
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
DATA_FILE = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
SESSION_COOKIE = "brs_session"
TOTAL = "Итого"


def load():
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)


def user_by_login(data, login):
    return next((u for u in data["users"] if u["login"] == login), None)


def group_of(data, user):
    return next(g for g in data["groups"] if g["name"] == user["group"])


def fmt(x):
    return str(int(x)) if x == int(x) else str(round(x, 2))


def number(s):
    try:
        return float(s)
    except ValueError:
        return 0.0


def subject_marks(data, user_id, subject):
    """The student's checkpoints of one subject in the subject's order, plus the summed total; None if no marks."""
    marks = data["marks"].get(user_id, {}).get(subject)
    if marks is None:
        return None
    result = {cp: marks[cp] for cp in data["subjects"][subject] if cp in marks}
    result[TOTAL] = fmt(sum(number(v) for v in result.values()))
    return result


def all_marks(data, user_id):
    result = {}
    for subject in data["subjects"]:
        marks = subject_marks(data, user_id, subject)
        if marks is not None:
            result[subject] = marks
    return result


def rating(data, users):
    """Rows (place, name, total, group), ranked by the total over all subjects, descending."""
    rows = [(sum(number(m[TOTAL]) for m in all_marks(data, u["user_id"]).values()), u) for u in users]
    rows.sort(key=lambda r: (-r[0], r[1]["name"]))
    return [(str(i + 1), u["name"], fmt(total), u["group"]) for i, (total, u) in enumerate(rows)]


def schedule(data, field, value):
    result = {"odd": {}, "even": {}}
    for week in result:
        lessons = [l for l in data["lessons"] if l["week"] == week and l[field] == value]
        for day in sorted({l["day"] for l in lessons}):
            day_lessons = [l for l in lessons if l["day"] == day]
            slots = []
            for n in range(1, max(l["number"] for l in day_lessons) + 1):
                found = [l for l in day_lessons if l["number"] == n]
                for l in found:
                    slots.append([str(n), l["name"], l["type"], l["teacher"], l["classroom"]])
                if not found:
                    slots.append([str(n), "", "", "", ""])
            result[week][str(day)] = slots
    return result


def page(title, body):
    return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>%s</title></head>\n<body>\n<h1>%s</h1>\n%s\n</body></html>\n"
            % (html.escape(title), html.escape(title), body))


def table(header, rows):
    out = ["<table border=\"1\">", "<tr>" + "".join("<th>%s</th>" % html.escape(h) for h in header) + "</tr>"]
    for row in rows:
        out.append("<tr>" + "".join("<td>%s</td>" % html.escape(c) for c in row) + "</tr>")
    out.append("</table>")
    return "\n".join(out)


LOGIN_FORM = ("<form method=\"post\" action=\"/brs/login\">\n<input name=\"login\">\n"
              "<input name=\"password\" type=\"password\">\n<button type=\"submit\">Войти</button>\n</form>")


class Refused(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status
        self.message = message


class Handler(BaseHTTPRequestHandler):
    def send(self, status, content_type, text, headers=()):
        body = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type + "; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, obj):
        self.send(status, "application/json", json.dumps(obj, ensure_ascii=False))

    def send_html(self, status, title, body, headers=()):
        self.send(status, "text/html", page(title, body), headers)

    def read_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")

    def do_GET(self):
        path = self.path.split("?")[0]
        if path.startswith("/brs/"):
            self.brs_get(load(), path)
        else:
            self.send_json(404, {"message": "not found"})

    def do_POST(self):
        path = self.path.split("?")[0]
        data = load()
        if path == "/brs/login":
            self.brs_login(data)
            return
        try:
            try:
                req = json.loads(self.read_body() or "{}")
            except ValueError:
                raise Refused(400, "bad json")
            if not isinstance(req, dict):
                raise Refused(400, "bad json")
            self.send_json(200, self.api(data, path, req))
        except Refused as e:
            self.send_json(e.status, {"message": e.message})

    # marks server

    def api(self, data, path, req):
        if path == "/api-outer/login":
            user = user_by_login(data, req.get("login"))
            if user is None or user["password"] != req.get("password"):
                raise Refused(401, "wrong login or password")
            group = group_of(data, user)
            return {"message": "ok", "user_id": user["user_id"], "name": user["name"], "token": "tok-" + user["login"],
                    "group_name": group["name"], "group_site_id": group["group_site_id"]}
        handlers = {"/api-outer/sync": self.sync, "/api-outer/marks": self.marks, "/api-outer/group_marks": self.group_marks,
                    "/schedule_pre": self.schedule_pre, "/schedule_filter": self.schedule_filter}
        if path not in handlers:
            raise Refused(404, "not found")
        token = req.get("token") or ""
        user = user_by_login(data, token[4:]) if token.startswith("tok-") else None
        if user is None:
            raise Refused(401, "unknown token")
        return handlers[path](data, user, req)

    def sync(self, data, user, req):
        try:
            sent = int(req.get("version_code"))
        except (TypeError, ValueError):
            raise Refused(400, "bad version_code")
        return {"message": "ok", "need_update": data["version_code"] > sent}

    def marks(self, data, user, req):
        return {"message": "ok", "last_update": data["last_update"], "subjects": all_marks(data, user["user_id"])}

    def group_marks(self, data, user, req):
        subject = req.get("subject")
        if not subject:
            raise Refused(400, "no subject")
        students = {}
        for u in data["users"]:
            if u["group"] != user["group"] or subject not in data["subjects"]:
                continue
            marks = subject_marks(data, u["user_id"], subject)
            if marks is not None:
                students[u["user_id"]] = {u["name"]: marks}
        return {"message": "ok", "students": students}

    def schedule_pre(self, data, user, req):
        return {"message": "ok", "groups": {g["name"]: g["record_id"] for g in data["groups"]},
                "teachers": data["teachers"], "classrooms": data["classrooms"]}

    def schedule_filter(self, data, user, req):
        kind = req.get("filter_type")
        if kind == "groups":
            names, field = {g["record_id"]: g["name"] for g in data["groups"]}, "group"
        elif kind == "teachers":
            names, field = {v: k for k, v in data["teachers"].items()}, "teacher"
        elif kind == "classrooms":
            names, field = {v: k for k, v in data["classrooms"].items()}, "classroom"
        else:
            raise Refused(400, "unknown filter_type")
        name = names.get(req.get("record_id"))
        if name is None:
            raise Refused(404, "unknown record_id")
        week = datetime.date.today().isocalendar()[1]
        return {"message": "ok", "schedule": schedule(data, field, name), "week_data": week}

    # BRS portal

    def brs_login(self, data):
        form = parse_qs(self.read_body())
        login = form.get("login", [""])[0]
        user = user_by_login(data, login)
        if user is None or user["password"] != form.get("password", [""])[0]:
            self.send_html(401, "Ошибка входа", "<p class=\"error\">Неверный логин или пароль</p>\n" + LOGIN_FORM)
            return
        cookie = "%s=%s; Path=/; HttpOnly" % (SESSION_COOKIE, login.encode("utf-8").hex())
        self.send_html(200, "БРС", "<p>Вы вошли как %s</p>\n<p><a href=\"/brs/marks\">Мои оценки</a></p>" % html.escape(user["name"]),
                       [("Set-Cookie", cookie)])

    def session_user(self, data):
        morsel = SimpleCookie(self.headers.get("Cookie") or "").get(SESSION_COOKIE)
        try:
            return user_by_login(data, bytes.fromhex(morsel.value).decode("utf-8")) if morsel else None
        except ValueError:
            return None

    def brs_get(self, data, path):
        if path in ("/brs/", "/brs/login"):
            self.send_html(200, "Вход в БРС", LOGIN_FORM)
            return
        user = self.session_user(data)
        if user is None:
            self.send_html(401, "Требуется вход", "<p>Войдите в систему</p>\n" + LOGIN_FORM)
            return
        if path == "/brs/marks":
            marks = all_marks(data, user["user_id"])
            checkpoints = []
            for cps in marks.values():
                checkpoints += [cp for cp in cps if cp != TOTAL and cp not in checkpoints]
            header = ["Предмет"] + checkpoints + [TOTAL]
            rows = [[s] + [m.get(cp, "") for cp in header[1:]] for s, m in marks.items()]
            self.send_html(200, "Оценки: " + user["name"], table(header, rows))
        elif path == "/brs/rating/inst":
            self.send_html(200, "Рейтинг института", table(["Место", "ФИО", "Рейтинг", "Группа"], rating(data, data["users"])))
        elif path.startswith("/brs/rating/group/"):
            site_id = path[len("/brs/rating/group/"):]
            group = next((g for g in data["groups"] if g["group_site_id"] == site_id), None)
            if group is None:
                self.send_html(404, "Не найдено", "<p>Нет такой группы</p>")
                return
            users = [u for u in data["users"] if u["group"] == group["name"]]
            self.send_html(200, "Рейтинг группы " + group["name"], table(["Место", "ФИО", "Рейтинг", "Группа"], rating(data, users)))
        else:
            self.send_html(404, "Не найдено", "<p>Нет такой страницы</p>")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("stub listening on http://127.0.0.1:%d/" % PORT, flush=True)
    server.serve_forever()
