#!/usr/bin/env python3
"""Stand-in server: plays the app's server and the phone-verification service on this machine.

It is not the real service. Seed data comes from data.json beside it; accounts, tokens, coupons,
stock, limits and verification codes live in memory. Verification codes are "sent" by printing
them to stdout. Images are small solid-colour PNGs made from their name.
Run: python3 stubs/server.py [port]   (or STANDIN_PORT=...; default 18080)
"""
import datetime, json, math, os, random, re, secrets, struct, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from types import SimpleNamespace
from urllib.parse import parse_qs, unquote, urlsplit

D = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')))
USERS = {u['email']: u for u in D['users']}
PROMOS, DIGITAL = D['promos'], D['digital_promos']
TOKENS, INBOX, VERIFY, REPORTS = {}, {}, {}, {}
SEQ = iter(range(1, 10 ** 9))
LOCK = threading.Lock()
ABS = {'image_ads', 'cover_photo_video', 'photo_url', 'cover_photo', 'url_video'}  # sent as full URLs
HIDE = {'qr_code', 'stores', 'code', 'price'}
PROFILE = ('id', 'full_name', 'email', 'phone_no', 'dob', 'id_card', 'gender', 'zip_code')
EXPIRED = 'Session anda telah habis, harap login kembali!'


def ok(result=None, message='', **kw):
    return dict(status_code=1, message=message, errors=[], **({} if result is None else {'result': result}), **kw)


def fail(*errors, code=0):
    return dict(status_code=code, message=', '.join(errors), errors=list(errors))


def pub(d, r, **extra):
    return dict({k: r.base + v if k in ABS else v for k, v in d.items() if k not in HIDE}, **extra)


def find(rows, **kw):
    return next((x for x in rows if all(str(x[k]) == str(v) for k, v in kw.items())), None)


def km(lat1, lng1, lat2, lng2):
    p1, p2, dl = math.radians(lat1), math.radians(lat2), math.radians(lng2 - lng1)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 12742 * math.asin(math.sqrt(a))


def phone(p):
    d = re.sub(r'\D', '', p or '')
    return (d[2:] if d.startswith('62') else d).lstrip('0')


def taken(email, phone_no, me=None):
    errs = []
    if email and USERS.get(email.strip().lower(), me) is not me:
        errs.append('Email sudah terdaftar')
    if phone_no and any(u is not me and phone(u['phone_no']) == phone(phone_no) for u in USERS.values()):
        errs.append('No Handphone sudah terdaftar')
    return errs


def profile(u, token=None):
    return dict({k: u.get(k, '') for k in PROFILE}, **({'token': token} if token else {}))


def today():
    return datetime.date.today()


def left(u):
    if u.get('day') != str(today()):
        u['day'], u['left'] = str(today()), D['promo_limit']
    return u['left']


def coupon(u, p, image):
    c = dict(history_id=next(SEQ), promo_id=p['id'], title=p['title'], description=p['description'], image=image,
             code_barcode=''.join(random.choices('0123456789', k=13)),
             expires=str(today() + datetime.timedelta(days=D['coupon_days'])))
    INBOX.setdefault(u['email'], []).append(c)
    return shown(c)


def shown(c):
    days = (datetime.date.fromisoformat(c['expires']) - today()).days
    return dict(c, status='Aktif' if days >= 0 else 'Kadaluarsa', sisa='%d hari lagi' % days if days >= 0 else '')


def digi(p, r):
    return pub(p, r, name=find(D['suppliers'], id=p['supplier_id'])['name'])


# --- accounts
def login(r):
    u = USERS.get(r.q.get('email', '').strip().lower())
    if not u or u['password'] != r.q.get('password'):
        return fail('Email atau password salah')
    token = secrets.token_hex(16)
    TOKENS[token] = u['email']
    return ok(profile(u, token))


def register(r):
    q = r.q
    errs = ['%s harus diisi' % k for k in ('full_name', 'email', 'password', 'phone_no') if not q.get(k)]
    errs += taken(q.get('email'), q.get('phone_no'))
    if errs:
        return fail(*errs)
    u = dict({k: q.get(k, '') for k in PROFILE}, id=max(x['id'] for x in USERS.values()) + 1,
             email=q['email'].strip().lower(), password=q['password'])
    USERS[u['email']] = u
    return ok(profile(u), 'Registrasi berhasil')


def check_phone(r):
    errs = taken(r.q.get('email'), r.q.get('phone_no'))
    return fail(*errs) if errs else ok(message='Email dan no handphone dapat digunakan')


def update_profile(r):
    errs = taken(None, r.q.get('phone_no'), r.u)
    if errs:
        return fail(*errs)
    r.u.update({k: r.q[k] for k in ('full_name', 'dob', 'id_card', 'phone_no') if r.q.get(k)})
    return ok(profile(r.u, r.token), 'Profil berhasil diubah')


def reset_password(r):
    u = USERS.get(r.q.get('email', '').strip().lower())
    if not u:
        return fail('Email tidak terdaftar')
    u['password'] = secrets.token_urlsafe(6)
    print('Email to %s: your new password is %s' % (u['email'], u['password']), flush=True)
    return ok(message='Password baru telah dikirim ke email anda.')


# --- store promos, coupons, price guess
def promo_limit(r):
    return ok({'promo_limit': left(r.u)})


def promos(r, t):
    return ok([pub(p, r) for p in PROMOS if p['promo_store_type_id'] == int(t)])


def promo_stores(r, t, pid):
    p = find(PROMOS, id=pid, promo_store_type_id=t)
    if not p:
        return fail('Promo tidak ditemukan')
    lat, lng = float(r.q.get('lat', 0)), float(r.q.get('lng', 0))
    stores = [find(D['stores'], id=s) for s in p['stores']]
    return ok(sorted(stores, key=lambda s: km(lat, lng, s['lat'], s['lng'])))


def qrcode(r):
    p = find(PROMOS, qr_code=r.q.get('qr_code', '').strip())
    return ok([pub(p, r)]) if p else fail('QR Code tidak dikenali')


def claim(r):
    p = find(PROMOS, id=r.q.get('promo_id'))
    if not p:
        return fail('Promo tidak ditemukan')
    if p['quantity'] <= 0:
        return fail('Mohon maaf, promo sudah habis')
    if left(r.u) <= 0:
        return fail('Batas promo harian anda sudah habis')
    p['quantity'] -= 1
    r.u['left'] -= 1
    return ok(coupon(r.u, p, p['image']), 'Berhasil')


def digital(r):
    return ok({'suppliers': [pub(s, r) for s in D['suppliers']], 'promos': [digi(p, r) for p in DIGITAL]})


def supplier(r, sid):
    return ok([digi(p, r) for p in DIGITAL if p['supplier_id'] == int(sid)])


def claim_digital(r):
    p = find(DIGITAL, id=r.q.get('id'))
    if not p:
        return fail('Promo tidak ditemukan')
    if r.q.get('kupon', '').strip().upper() != p['code']:
        return fail('Kode unik salah')
    if p['quantity'] <= 0:
        return fail('Mohon maaf, promo sudah habis')
    p['quantity'] -= 1
    return ok(coupon(r.u, p, p['image']['url']), 'Berhasil')


def inbox(r):
    return ok([shown(c) for c in INBOX.get(r.u['email'], [])])


def inbox_delete(r):
    rows = INBOX.get(r.u['email'], [])
    c = find(rows, history_id=r.q.get('history_id'))
    if not c:
        return fail('Kupon tidak ditemukan')
    rows.remove(c)
    return ok(message='Berhasil')


def tebak_harga(r):
    t = D.get('tebak_harga')
    return ok(pub(t, r) if t else None)


def answer(r):
    t = D.get('tebak_harga')
    if not t:
        return fail('Tidak ada tebak harga saat ini')
    right = re.sub(r'\D', '', r.q.get('price', '')) == str(t['price'])
    return ok({'correct': right}, 'Selamat, tebakan anda benar!' if right else 'Maaf, tebakan anda salah.')


# --- ads, saving packages, media, version
def ads(r, kind):
    key = {'/get_popular': 'total_like', '/get_visitor': 'total_view'}.get(kind)
    rows = sorted(D['ads'], key=lambda a: -a[key] if key else a['id'])
    return ok([pub(a, r, status_like=0) for a in rows])


def paket(r):
    return ok([pub(p, r) for p in D['paket']])


def media(r):
    return ok({'kompilasi': [pub(k, r) for k in D['kompilasi']], 'categories': D['categories']})


def videos(r, cid):
    c = find(D['categories'], category_id=cid)
    if not c:
        return fail('Kategori tidak ditemukan')
    return ok([pub(v, r, category_name=c['category_name'], status_like=0) for v in D['videos'] if v['category_id'] == c['category_id']])


def version(r):
    return ok(version=D['version'])


# --- geocoding and images
def geocode(r):
    try:
        lat, lng = map(float, r.q['latlng'].split(','))
    except (KeyError, ValueError):
        return {'status': 'INVALID_REQUEST', 'results': []}
    a = min(D['postal_areas'], key=lambda a: km(lat, lng, a['lat'], a['lng']))
    parts = [{'long_name': a['postal_code'], 'short_name': a['postal_code'], 'types': ['postal_code']},
             {'long_name': a['name'], 'short_name': a['name'], 'types': ['locality', 'political']}]
    return {'status': 'OK', 'results': [{'address_components': parts, 'formatted_address': '%s %s' % (a['name'], a['postal_code'])}]}


def img(r, name):
    rgb = bytes((zlib.crc32(name.encode()) >> s) & 255 for s in (0, 8, 16))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' + rgb * 64) * 64
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 64, 64, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# --- phone verification
def v_start(r):
    number, method = r.q['identity']['endpoint'], r.q.get('method', 'sms')
    if not re.fullmatch(r'\+?\d{8,15}', number):
        return 400, {'errorCode': 40001, 'message': 'Invalid number'}
    v = VERIFY[number] = dict(id=secrets.token_hex(8), method=method, code='%04d' % random.randrange(10000))
    if method == 'sms':
        print('SMS to %s: Your verification code is %s' % (number, v['code']), flush=True)
        return {'id': v['id'], 'method': 'sms', 'sms': {'template': 'Your verification code is {{CODE}}', 'interceptionTimeout': 120}}
    print('Flash call to %s: from +6200000%s' % (number, v['code']), flush=True)
    return {'id': v['id'], 'method': method, method: {'cliFilter': '(.*)', 'interceptionTimeout': 60}}


def v_check(r, number):
    v, body = VERIFY.get(unquote(number)), r.q.get(r.q.get('method', 'sms'), {})
    if not v:
        return 404, {'errorCode': 40400, 'message': 'Verification not found'}
    got = body.get('code') or body.get('cli', '')[-4:]
    if got != v['code']:
        return 400, {'errorCode': 40003, 'message': 'Invalid code'}
    return {'id': v['id'], 'method': v['method'], 'status': 'SUCCESSFUL'}


def v_report(r, number):
    REPORTS[unquote(number)] = r.q
    return {}


ROUTES = [  # method, path pattern, handler, needs a token
    ('POST', '/api/user/login', login, False), ('POST', '/api/user/register', register, False),
    ('POST', '/api/user/check_phone', check_phone, False), ('POST', '/api/user/reset_password', reset_password, False),
    ('POST', '/api/user/update_profile', update_profile, True), ('GET', '/api/version', version, False),
    ('GET', '/api/advertisement(/get_popular|/get_visitor)?', ads, True), ('GET', '/api/belanja_hemat', paket, True),
    ('GET', '/api/media', media, True), ('GET', r'/api/media/category/(\d+)', videos, True),
    ('GET', '/api/promo/limit', promo_limit, True), ('GET', r'/api/promo/type/(\d+)', promos, True),
    ('GET', r'/api/promo/type/(\d+)/(\d+)/stores', promo_stores, True), ('POST', '/api/promo/qrcode', qrcode, True),
    ('POST', '/api/promo/claim', claim, True), ('GET', '/api/promo/digital', digital, True),
    ('GET', r'/api/promo/digital/supplier/(\d+)', supplier, True), ('POST', '/api/promo/digital/claim', claim_digital, True),
    ('GET', '/api/inbox', inbox, True), ('POST', '/api/inbox/delete', inbox_delete, True),
    ('GET', '/api/tebak_harga', tebak_harga, False), ('POST', '/api/tebak_harga/answer', answer, False),
    ('GET', '/geocode/json', geocode, False), ('GET', r'/img/([\w.-]+)\.png', img, False),
    ('POST', '/verification/v1/verifications', v_start, False),
    ('PUT', '/verification/v1/verifications/number/([^/]+)', v_check, False),
    ('PATCH', '/verification/v1/verifications/number/([^/]+)', v_report, False),
]


class Handler(BaseHTTPRequestHandler):
    def serve(self):
        url = urlsplit(self.path)
        route = next(((fn, m.groups(), auth) for verb, pat, fn, auth in ROUTES
                      if verb == self.command for m in [re.fullmatch(pat, url.path)] if m), None)
        try:
            raw = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode()
            q = {k: v[0] for k, v in parse_qs(url.query).items()}
            q.update(json.loads(raw or '{}') if 'json' in (self.headers.get('Content-Type') or '')
                     else {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()})
            r = SimpleNamespace(q=q, token=self.headers.get('token'), base='http://%s/' % self.headers.get('Host', 'localhost'))
            with LOCK:
                r.u = USERS.get(TOKENS.get(r.token))
                out = (404, fail('Not found')) if not route else fail(EXPIRED, code=3) if route[2] and not r.u \
                    else route[0](r, *route[1])
        except Exception as e:
            out = 400, fail('Bad request: %r' % e)
        status, out = out if isinstance(out, tuple) else (200, out)
        body = out if isinstance(out, bytes) else json.dumps(out).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'image/png' if isinstance(out, bytes) else 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = do_POST = do_PUT = do_PATCH = serve


if __name__ == '__main__':
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('STANDIN_PORT', 18080))
    print('Stand-in server on http://localhost:%d/' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
