// Backend stand-in for tests and local runs of the com.eltanor supplier app: the real courier
// backend cannot be had, so this small server keeps users, sessions, orders and drivers in memory
// (seeded from seed.json) and answers the REST calls and socket.io events the app uses.
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), crypto = require('crypto');
const qs = require('querystring');
const Busboy = require('busboy');

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const PUB = path.join(__dirname, 'public');
const CUR = seed.currency, SENDER = 'IM-BIKCLB', SPEED_KMH = 30, DISPATCH_KM = 20, PAGE = 10;

// ---- in-memory state ----
const users = new Map();        // id (string) -> user
const sessions = new Map();     // session uuid -> user id
const codes = new Map();        // phone -> {code, isd, country_id, user_id (number change)}
const outbox = [];              // every SMS sent: {phone, code, sender, text}
const orders = new Map();       // order id (number) -> order
const uploads = new Map();      // file name -> {buf, type}
const places = [];              // saved locations
const reviews = [];
const userSockets = new Map();  // user id -> latest socket
const sims = new Map();         // order id -> pending timers
const lastVehicle = new Map();  // user id -> vehicle type id of the last cost_calculation
const drivers = seed.drivers.map(d => Object.assign({}, d, { busy: null }));
let nextUser = 1, nextOrder = 1001, nextPlace = 1, port = 0;

// ---- helpers ----
const ok = (msg, extra) => Object.assign({ status: 'true', msg }, extra);
const fail = msg => ({ status: 'false', msg });
const num = v => (v === undefined || v === null || String(v).trim() === '') ? NaN : Number(v);
const str = v => (v === undefined || v === null) ? '' : String(v).trim();
const money = n => (Math.round(n * 100) / 100).toFixed(2);
const r2 = n => String(Math.round(n * 100) / 100);
const iso = t => new Date(t).toISOString();
const img = (base, f) => f ? base + '/static/' + f : null;
const cleanPhone = v => str(v).replace(/[\s-]/g, '');
const validLL = (la, lo) => isFinite(la) && isFinite(lo) && Math.abs(la) <= 90 && Math.abs(lo) <= 180;
const secs = km => Math.round(km / SPEED_KMH * 3600);
const country = id => seed.countries.find(c => String(c.id) === str(id));
const vtype = id => seed.vehicle_types.find(v => String(v.id) === str(id));
const driverById = id => drivers.find(d => String(d.id) === str(id));
function parseLL(s) {
  const p = str(s).split(',');
  if (p.length !== 2) return null;
  const la = num(p[0]), lo = num(p[1]);
  return validLL(la, lo) ? { lat: la, lng: lo } : null;
}
function llOf(o) {
  const la = o && num(o.latitude), lo = o && num(o.longitude);
  return o && validLL(la, lo) ? { lat: la, lng: lo } : null;
}
function pj(s) { try { const o = JSON.parse(s); return o && typeof o === 'object' ? o : null; } catch (e) { return null; } }
function hav(a, b) { // km between {lat,lng}
  const R = 6371, rad = Math.PI / 180, dLa = (b.lat - a.lat) * rad, dLo = (b.lng - a.lng) * rad;
  const h = Math.sin(dLa / 2) ** 2 + Math.cos(a.lat * rad) * Math.cos(b.lat * rad) * Math.sin(dLo / 2) ** 2;
  return 2 * R * Math.asin(Math.min(1, Math.sqrt(h)));
}
const dpos = d => ({ lat: d.latitude, lng: d.longitude });
const lerp = (p, q, t) => ({ lat: p.lat + (q.lat - p.lat) * t, lng: p.lng + (q.lng - p.lng) * t });

function issueCode(phone, meta) {
  const code = String(crypto.randomInt(1000, 10000));
  codes.set(phone, Object.assign({ code }, meta));
  outbox.push({ phone, code, sender: SENDER, text: 'Your verification code is ' + code });
}
function findUserByPhone(phone) {
  for (const u of users.values()) if (u.phone_number === phone || (u.isd && u.isd + u.phone_number === phone)) return u;
  return null;
}
function isdOf(u) { const c = country(u.country_id); return u.isd || (c ? c.country_isd_code : null); }
function profile(u, base) {
  const c = country(u.country_id);
  return {
    id: u.id, first_name: u.first_name, last_name: u.last_name, email_id: u.email_id, phone_number: u.phone_number,
    profile_picture: u.picture ? base + '/uploads/' + encodeURIComponent(u.picture) : null,
    country: c ? { id: c.id, country_name: c.country_name, country_isd_code: c.country_isd_code, country_code: c.country_code }
      : { id: null, country_name: null, country_isd_code: u.isd || null, country_code: null },
  };
}
const countryOut = (c, base) => ({ id: c.id, country_code: c.country_code, country_isd_code: c.country_isd_code, country_name: c.country_name, flag_logo: img(base, c.flag_logo) });
const banners = base => seed.banners.map(b => ({ splash_text: b.splash_text, heading: b.heading, image_file: img(base, b.image) }));
function ownOrder(id, user) {
  const o = orders.get(num(id));
  return o && o.user_id === user.id ? o : null;
}
function tripKm(o) { // pickup through every drop
  let km = 0, p = o.pickup;
  for (const d of o.drops) { km += hav(p, d); p = d; }
  return km;
}
function etaSecs(o, d) {
  if (o.status !== '2') return 0;
  return o.arrived ? secs(tripKm(o)) : secs(hav(dpos(d), o.pickup));
}
function duration(o) {
  return o.accepted_at ? Math.round(((o.completed_at || o.cancelled_at || Date.now()) - o.accepted_at) / 1000) : 0;
}
function tripData(o, base) {
  const d = driverById(o.driver_id), vt = vtype(d.vehicle_type_id);
  return {
    latitude: String(o.pickup.lat), longitude: String(o.pickup.lng), location: o.pickup.location,
    driver: {
      id: String(d.id), first_name: d.first_name, last_name: d.last_name, phone_number: d.phone_number, isd: d.isd,
      profile_picture: img(base, d.photo || seed.default_profile), over_all_rating: d.rating.toFixed(1),
      vehicle_type_obj: { vehicle_type__vehicle_type_name: vt ? vt.name : '' },
      vehicle_details: { plate_number: d.plate_number },
    },
    timing: { estimate_time: String(etaSecs(o, d)), date_created: iso(o.booked_at) },
    dropping_locations: o.drops.map(x => ({ location: x.location, latitude: String(x.lat), longitude: String(x.lng) })),
  };
}
function stopSim(o) { (sims.get(o.id) || []).forEach(clearTimeout); sims.delete(o.id); }
function later(o, ms, fn) { const t = setTimeout(fn, ms); (sims.get(o.id) || sims.set(o.id, []).get(o.id)).push(t); }
function freeDriver(o) { for (const d of drivers) if (d.busy === o.id) d.busy = null; o.reserved = null; }

// ---- REST routes: [auth, handler]; auth 1 = session required, 0 = checked when sent, -1 = never ----
const R = {};
R['commonAppApi/login_otp_generate'] = [-1, b => {
  const phone = cleanPhone(b.phone_number);
  if (!phone) return fail('Phone number is required');
  if (!/^\+?\d{3,15}$/.test(phone)) return fail('Invalid phone number');
  const c = country(b.country_id) || seed.countries.find(x => x.country_isd_code === str(b.isd_code).replace('+', ''));
  issueCode(phone, { isd: c ? c.country_isd_code : str(b.isd_code) || null, country_id: c ? c.id : null });
  return ok('Verification code sent to ' + phone);
}];
R['commonAppApi/login'] = [-1, b => {
  const phone = cleanPhone(b.phone_number), code = str(b.verification_code), c = codes.get(phone);
  if (!phone || !code || !c || c.code !== code) return fail('Invalid verification code');
  let u;
  if (c.user_id) { // confirming a number change made in save_basic_info
    u = users.get(c.user_id);
    const other = findUserByPhone(phone);
    if (!u || !u.pending || u.pending.phone !== phone) return fail('Invalid verification code');
    if (other && other !== u) return fail('Phone number already in use');
    u.phone_number = phone; u.isd = u.pending.isd || u.isd; u.pending = null;
  } else {
    u = findUserByPhone(phone);
    if (!u) {
      u = { id: String(nextUser++), phone_number: phone, isd: c.isd, country_id: c.country_id, first_name: null,
        last_name: null, email_id: null, picture: null, pending: null };
      users.set(u.id, u);
    }
  }
  codes.delete(phone);
  if (str(b.device_token)) u.device_token = str(b.device_token);
  const uuid = crypto.randomUUID();
  sessions.set(uuid, u.id);
  return ok('Login successful', { device_uuid: uuid, data: { id: u.id, phone_number: u.phone_number, country: { country_isd_code: isdOf(u) } } });
}];
R['commonAppApi/logout'] = [1, (b, x) => {
  if (str(b.user_id) && str(b.user_id) !== x.user.id) return fail('Not allowed');
  sessions.delete(str(b.session_unique_uuid));
  return ok('Logged out');
}];
R['commonAppApi/users_record_details'] = [1, (b, x) => {
  if (str(b.id) && str(b.id) !== x.user.id) return fail('Not allowed');
  return ok('User details', { data: profile(x.user, x.base) });
}];
// The session decides whose profile is saved; the id at the end of the path is not trusted.
R['commonAppApi/save_basic_info'] = [1, (b, x) => {
  const u = x.user, first = str(b.first_name), last = str(b.last_name), email = str(b.email_id);
  if (!first || !last) return fail('First and last name are required');
  if (email && !/^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(email)) return fail('Invalid email address');
  if (str(b.country_id) && !country(b.country_id)) return fail('Unknown country');
  const same = b.is_same_number === true || str(b.is_same_number).toLowerCase() === 'true';
  const phone = cleanPhone(b.phone_number);
  if (!same && phone !== u.phone_number) {
    if (!/^\+?\d{3,15}$/.test(phone)) return fail('Invalid phone number');
    const other = findUserByPhone(phone);
    if (other && other !== u) return fail('Phone number already in use');
  }
  u.first_name = first; u.last_name = last; u.email_id = email || null;
  if (str(b.country_id)) u.country_id = country(b.country_id).id;
  if (same || phone === u.phone_number) return ok('Profile updated');
  const isd = str(b.isd_code) || isdOf(u);
  u.pending = { phone, isd };
  issueCode(phone, { user_id: u.id, isd });
  return ok('Profile updated. Enter the code sent to ' + phone + ' to confirm the new number');
}];
R['commonAppApi/update_profile_picture'] = [1, (b, x) => {
  if (str(b.id) && str(b.id) !== x.user.id) return fail('Not allowed');
  const f = (x.files.profile_picture || [])[0];
  if (!f || !f.buf.length) return fail('No picture received');
  const ext = (path.extname(f.name || '').match(/^\.[A-Za-z0-9]{1,5}$/) || ['.jpg'])[0].toLowerCase();
  const name = 'u' + x.user.id + '-' + Date.now() + '-' + crypto.randomBytes(3).toString('hex') + ext;
  uploads.set(name, { buf: f.buf, type: f.type || 'application/octet-stream' });
  if (x.user.picture) uploads.delete(x.user.picture);
  x.user.picture = name;
  return ok('Profile picture updated');
}];
R['commonAppApi/country_list'] = [0, (b, x) => ok('Country list', { data: seed.countries.map(c => countryOut(c, x.base)) })];
R['commonAppApi/home_banner_images'] = [0, (b, x) => ok('Banners', { data: banners(x.base) })];
R['commonAppApi/splash_banner_images'] = R['commonAppApi/home_banner_images'];
R['commonAppApi/saved_locations_list_by_id'] = [1, (b, x) => {
  if (str(b.id) && str(b.id) !== x.user.id) return fail('Not allowed');
  return ok('Saved locations', { data: places.filter(p => p.user_id === x.user.id)
    .map(p => ({ save_place_name: p.name, save_place_id: String(p.id), saveplace_address: p.address })) });
}];
R['commonAppApi/save_your_location'] = [1, (b, x) => {
  const name = str(b.save_place_name), address = str(b.saveplace_address);
  if (!name || !address) return fail('Place name and address are required');
  places.push({ id: nextPlace++, user_id: x.user.id, name, address });
  return ok('Location saved');
}];
R['supplierAppApi/distance_calculation'] = [0, b => {
  const a = parseLL(b.current_lat_long), d1 = parseLL(b.drop_location_lat_long1);
  const has2 = str(b.drop_location_lat_long2) !== '', d2 = has2 ? parseLL(b.drop_location_lat_long2) : null;
  if (!a || !d1 || (has2 && !d2)) return fail('Invalid coordinates');
  const km = hav(a, d1) + (d2 ? hav(d1, d2) : 0);
  return ok('Distance calculated', { total_distance: String(Math.round(km * 1000)) });
}];
R['supplierAppApi/vehicle_types'] = [0, (b, x) => {
  const md = num(b.max_distance);
  if (!isFinite(md) || md < 0) return fail('Invalid distance');
  const data = seed.vehicle_types.filter(v => v.max_distance_km >= md).map(v => ({ id: v.id, vehicle_type_name: v.name,
    base_fare: String(v.base_fare), vehicle_logo: img(x.base, v.logo), person_capcity: v.person_capcity }));
  return ok(data.length ? 'Vehicle types' : 'No vehicle type covers ' + md + ' km', { data });
}];
R['supplierAppApi/cost_calculation'] = [0, (b, x) => {
  const v = vtype(b.vehicle_type), km = num(b.distance);
  if (!v) return fail('Unknown vehicle type');
  if (!isFinite(km) || km < 0) return fail('Invalid distance');
  if (km > v.max_distance_km) return fail(v.name + ' goes at most ' + v.max_distance_km + ' km');
  if (x.user) lastVehicle.set(x.user.id, v.id);
  const gross = v.base_fare + v.per_km * km, off = Math.min(gross, v.discount || 0);
  return ok('Cost calculated', { totalCharge: money(gross - off), currency: CUR.code, currency_id: String(CUR.id),
    conversion_rate: CUR.conversion_rate, isDiscoundApplied: off > 0 ? 'true' : 'false', cost_discount_applied: off > 0 ? money(off) : '0' });
}];
R['supplierAppApi/cash_in_hand_calculation'] = [0, b => {
  const fee = num(b.delivery_fee);
  if (!isFinite(fee) || fee < 0) return fail('Invalid delivery fee');
  const pct = seed.cash_on_hand_fee_percent, nf = Math.round(fee * (1 + pct / 100) * 100) / 100;
  return ok('Cash on hand adds ' + pct + '%', { fee: money(nf), old_fee: r2(fee), cash_on_hand_discount: money(nf - fee) });
}];
R['supplierAppApi/coupon_calculation_validation'] = [0, b => {
  const code = str(b.promotion_code).toUpperCase();
  const c = seed.coupons.find(k => k.active && k.code.toUpperCase() === code);
  if (!code || !c) return fail('Invalid coupon');
  const fee = num(b.delivery_fee);
  if (!isFinite(fee) || fee < 0) return fail('Invalid delivery fee');
  const off = c.type === 'percent' ? fee * c.value / 100 : c.value;
  return ok('Coupon applied', { fee: money(Math.max(0, fee - off)), old_fee: r2(fee), coupon_id: String(c.id) });
}];
R['supplierAppApi/order_processing'] = [1, (b, x) => {
  const pick = pj(b.pick_up_data), pll = llOf(pj(b.pick_up_lat_long)), d1 = pj(b.drop_off_data1), d1ll = llOf(pj(b.first_drop_off_lat_long));
  if (!pick || !pll || !d1 || !d1ll) return fail('Pickup and first drop-off are required');
  const has2 = str(b.drop_off_data2) !== '' || str(b.second_drop_off_lat_long) !== '';
  const d2 = pj(b.drop_off_data2), d2ll = llOf(pj(b.second_drop_off_lat_long));
  if (has2 && (!d2 || !d2ll)) return fail('Invalid second drop-off');
  const price = num(b.base_price), km = num(b.distance);
  if (!isFinite(price) || price < 0 || !isFinite(km) || km <= 0) return fail('Invalid price or distance');
  const names = k => (x.files[k] || []).map(f => f.name);
  const place = (data, ll) => ({ location: str(data.location), contact_name: str(data.contact_name),
    contact_number: str(data.contact_number), note_to_driver: str(data.note_to_driver), lat: ll.lat, lng: ll.lng });
  const stop = (data, ll, n) => Object.assign(place(data, ll), { item_name: str(b[n + '_location_item_name']),
    attachments: names('attach_files_' + n + '_location'), base_fare_payment_method: str(b['base_fare_payment_method_' + n]),
    cash_collection_method: str(b['cash_collection_method_' + n]), cash_collection_currency: str(b['cash_collection_' + n + '_currency']) });
  const drops = [stop(d1, d1ll, 'first')];
  if (has2) drops.push(stop(d2, d2ll, 'second'));
  drops[0].cash_collection_location = str(b.cash_collection_location_one);
  if (drops[1]) drops[1].cash_collection_location = str(b.cash_collection_location_two);
  const v = vtype(b.vehicle_type) || vtype(lastVehicle.get(x.user.id));
  const o = {
    id: nextOrder++, uid: 'ORD-' + crypto.randomBytes(4).toString('hex').toUpperCase(), user_id: x.user.id, status: '1',
    booked_at: Date.now(), pickup: place(pick, pll), drops,
    price, distance: km, currency: CUR.code, vehicle_type_id: v ? v.id : null, driver_id: null, arrived: false,
    coupon_id: str(b.coupon_id), cost_discount_applied: str(b.cost_discount_applied), cash_on_hand_discount: str(b.cash_on_hand_discount),
  };
  orders.set(o.id, o);
  return ok('Order placed, looking for a driver', { order_id: o.id, order_uid: o.uid });
}];
R['supplierAppApi/fetch_driver_details'] = [1, (b, x) => {
  const o = ownOrder(b.order_id, x.user);
  if (!o) return fail('Order not found');
  if (!o.driver_id) return fail('No driver has accepted this order yet');
  return ok('Driver details', { data: tripData(o, x.base) });
}];
R['supplierAppApi/supplier_ongoing_booking'] = [1, (b, x) => {
  const o = ownOrder(b.order_id, x.user);
  if (!o) return fail('Order not found');
  if (o.status !== '2') return fail('This order is not ongoing');
  return ok('Ongoing booking', { data: Object.assign(tripData(o, x.base), { arrived_status: o.arrived ? 'true' : 'false' }) });
}];
R['commonAppApi/order_details'] = [1, (b, x) => {
  const o = ownOrder(b.order_id, x.user);
  if (!o) return fail('Order not found');
  const v = vtype(o.vehicle_type_id);
  return ok('Order details', { data: {
    order_id: o.id, order_status: o.status, location: o.pickup.location,
    dropping_locations: o.drops.map(d => ({ location: d.location, latitude: String(d.lat), longitude: String(d.lng) })),
    distance: String(o.distance), converted_price: { convertedAmount: money(o.price), currency: o.currency },
    vehicles_type: { vehicle_type_name: v ? v.name : '', vehicle_logo: v ? img(x.base, v.logo) : '' },
    total_time_taken: String(duration(o)),
  } });
}];
R['supplierAppApi/supplier_booking_history'] = [1, (b, x) => {
  const page = str(b.page) === '' ? 1 : num(b.page);
  if (!Number.isInteger(page) || page < 1) return fail('Invalid page');
  const all = [...orders.values()].filter(o => o.user_id === x.user.id).sort((a, c) => c.booked_at - a.booked_at || c.id - a.id);
  const data = all.slice((page - 1) * PAGE, page * PAGE).map(o => {
    const v = vtype(o.vehicle_type_id), m = o.drops[0].cash_collection_method;
    return { order_id: String(o.id), vehicle_name: v ? v.name : '', vehicle_image: v ? img(x.base, v.logo) : '',
      booking_status: o.status, total_duration: String(duration(o)), total_price: money(o.price), currency: o.currency,
      pickup_location: o.pickup.location, first_location: o.drops[0].location, second_location: o.drops[1] ? o.drops[1].location : '',
      book_time: iso(o.booked_at), distance: String(o.distance), cash_collection_method: /^[0-4]$/.test(m) ? m : '0' };
  });
  return ok(data.length ? 'Booking history' : 'No bookings', { total_pages: Math.ceil(all.length / PAGE), data });
}];
R['supplierAppApi/cancel_reasons'] = [0, () => ok('Cancel reasons', { data: seed.cancel_reasons.map(r => ({ id: r.id, cancel_reason: r.cancel_reason })) })];
R['supplierAppApi/cancel_booking'] = [1, (b, x) => {
  const cid = str(b.cancel_id);
  if (!cid) return fail('Choose a reason to cancel');
  const r = seed.cancel_reasons.find(c => String(c.id) === cid);
  if (!r) return fail('Unknown cancel reason');
  const o = ownOrder(b.order_id, x.user);
  if (!o) return fail('Order not found');
  if (o.status !== '1' && o.status !== '2') return fail('This order can no longer be cancelled');
  stopSim(o); freeDriver(o);
  o.status = '4'; o.cancelled_at = Date.now(); o.cancel = { id: r.id, reason: str(b.cancel_reason) || r.cancel_reason };
  return ok('Booking cancelled');
}];
R['supplierAppApi/review_types'] = [0, () => ok('Review types', { data: seed.review_reasons.map(r => ({ id: r.id, review_reason: r.review_reason })) })];
R['supplierAppApi/review_post'] = [1, (b, x) => {
  const rid = str(b.review_id), rating = num(b.rating);
  if (!rid || !seed.review_reasons.find(r => String(r.id) === rid)) return fail('Choose a review reason');
  if (!isFinite(rating) || rating < 1 || rating > 5) return fail('Rating must be between 1 and 5');
  const o = ownOrder(b.order_id, x.user);
  if (!o) return fail('Order not found');
  if (!o.driver_id || (str(b.driver_id) && str(b.driver_id) !== String(o.driver_id))) return fail('Driver does not match this order');
  if (reviews.some(r => r.order_id === o.id)) return fail('This order is already reviewed');
  const d = driverById(o.driver_id);
  reviews.push({ order_id: o.id, driver_id: d.id, review_id: rid, rating, user_id: x.user.id });
  d.rating = (d.rating * d.rating_count + rating) / (d.rating_count + 1); d.rating_count++;
  return ok('Thank you for your review', { over_all_rating: d.rating.toFixed(1) });
}];

// ---- extra endpoints for tests and by-hand runs ----
function polyline(pts) {
  const one = v => { v = v < 0 ? ~(v << 1) : v << 1; let s = ''; while (v >= 0x20) { s += String.fromCharCode((0x20 | (v & 0x1f)) + 63); v >>= 5; } return s + String.fromCharCode(v + 63); };
  let out = '', pa = 0, po = 0;
  for (const p of pts) { const a = Math.round(p.lat * 1e5), o = Math.round(p.lng * 1e5); out += one(a - pa) + one(o - po); pa = a; po = o; }
  return out;
}
function directions(q) { // dog-leg route (north/south first, then east/west) sampled at 20 points
  const a = parseLL(q.origin), b = parseLL(q.destination);
  if (!a || !b) return fail('origin and destination must be "lat,lng"');
  const corner = { lat: b.lat, lng: a.lng }, l1 = hav(a, corner), tot = l1 + hav(corner, b), pts = [];
  const k = tot > 0 ? Math.round(19 * l1 / tot) : 0; // points on the first leg; the corner is one of them
  for (let i = 0; i <= k; i++) pts.push(k ? lerp(a, corner, i / k) : a);
  for (let j = 1; j <= 19 - k; j++) pts.push(lerp(corner, b, j / (19 - k)));
  return ok('Route found', { points: polyline(pts), distance: tot.toFixed(2) });
}
function complete(b) {
  const o = orders.get(num(b.order_id));
  if (!o) return fail('Order not found');
  if (o.status !== '2') return fail('Only an ongoing order can be completed');
  stopSim(o);
  const d = driverById(o.driver_id), last = o.drops[o.drops.length - 1];
  d.latitude = last.lat; d.longitude = last.lng;
  freeDriver(o);
  o.status = '3'; o.arrived = true; o.completed_at = Date.now();
  return ok('Trip completed');
}

// ---- HTTP plumbing ----
function send(res, code, obj) {
  const body = JSON.stringify(obj);
  res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}
const TYPES = { '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.gif': 'image/gif', '.webp': 'image/webp' };
function readBody(req) {
  const ct = String(req.headers['content-type'] || '');
  if (/multipart\/form-data/i.test(ct)) return new Promise((resolve, reject) => {
    const fields = {}, files = {};
    let pending = 0, closed = false;
    const done = () => { if (closed && !pending) resolve({ fields, files }); };
    const bb = Busboy({ headers: req.headers, limits: { fileSize: 10 << 20 } });
    bb.on('field', (n, v) => { fields[n] = v; });
    bb.on('file', (n, s, info) => {
      const ch = []; pending++;
      s.on('data', c => ch.push(c));
      s.on('end', () => {
        const buf = Buffer.concat(ch);
        if (info.filename || buf.length) (files[n] = files[n] || []).push({ name: info.filename || '', type: info.mimeType, buf });
        pending--; done();
      });
    });
    bb.on('close', () => { closed = true; done(); });
    bb.on('error', reject);
    req.pipe(bb);
  });
  return new Promise((resolve, reject) => {
    const ch = []; let n = 0;
    req.on('data', c => { n += c.length; if (n > 2e6) { reject(new Error('Body too large')); req.destroy(); } else ch.push(c); });
    req.on('error', reject);
    req.on('end', () => {
      const s = Buffer.concat(ch).toString('utf8');
      if (!/json/i.test(ct)) return resolve({ fields: qs.parse(s), files: {} });
      const o = s.trim() ? pj(s) : {};
      if (!o || Array.isArray(o)) return reject(new Error('Invalid JSON body'));
      resolve({ fields: o, files: {} });
    });
  });
}
function auth(b, need) {
  if (need < 0 || (!need && !('session_user_id' in b) && !('session_unique_uuid' in b))) return {};
  const uid = sessions.get(str(b.session_unique_uuid));
  if (!uid || uid !== str(b.session_user_id) || !users.has(uid)) return { err: fail('Session expired') };
  return { user: users.get(uid) };
}
async function handle(req, res) {
  const u = new URL(req.url, 'http://localhost');
  const p = u.pathname.replace(/\/+/g, '/').replace(/^\/|\/$/g, '');
  const q = Object.fromEntries(u.searchParams), base = 'http://' + (req.headers.host || '127.0.0.1:' + port);
  if (p.startsWith('static/') || p.startsWith('uploads/')) {
    const name = decodeURIComponent(p.slice(p.indexOf('/') + 1));
    if (p[0] === 'u') { const f = uploads.get(name); return f ? (res.writeHead(200, { 'Content-Type': f.type }), res.end(f.buf)) : send(res, 404, fail('No such file')); }
    if (!/^[\w.-]+$/.test(name)) return send(res, 404, fail('No such file'));
    return fs.readFile(path.join(PUB, name), (e, buf) => e ? send(res, 404, fail('No such file'))
      : (res.writeHead(200, { 'Content-Type': TYPES[path.extname(name)] || 'application/octet-stream' }), res.end(buf)));
  }
  if (p === 'outbox') {
    const phone = cleanPhone(q.phone);
    if (!phone) return send(res, 400, fail('phone is required'));
    const m = outbox.filter(x => x.phone === phone).pop();
    return m ? send(res, 200, Object.assign({ status: 'true' }, m)) : send(res, 404, fail('No message for ' + phone));
  }
  if (p === 'directions') return send(res, 200, directions(q));
  const parts = p.split('/'), key = parts.slice(0, 2).join('/'), r = R[key];
  if (p !== 'driver/complete' && (!r || (parts.length > 2 && !(key === 'commonAppApi/save_basic_info' && parts.length === 3))))
    return send(res, 404, fail('Not found: /' + p));
  let body;
  try { body = await readBody(req); } catch (e) { return send(res, 400, fail(e.message)); }
  const b = Object.assign({}, q, body.fields);
  if (p === 'driver/complete') return send(res, 200, complete(b));
  const a = auth(b, r[0]);
  if (a.err) return send(res, 200, a.err);
  send(res, 200, r[1](b, { user: a.user, files: body.files, base }));
}

const server = http.createServer((req, res) => {
  handle(req, res).catch(e => { process.stderr.write(String(e && e.stack) + '\n'); if (!res.headersSent) send(res, 500, fail('Server error')); });
});

// ---- socket.io: dispatch and driver simulation ----
const io = require('socket.io')(server);
const asObj = v => (typeof v === 'string' ? pj(v) : v) || {};
function emitUser(o, fallback, ev, data) {
  const s = userSockets.get(o.user_id);
  const t = s && s.connected ? s : fallback;
  if (t && t.connected) t.emit(ev, data);
}
function dispatch(s, d) {
  const reply = (key, id, st, msg) => s.emit('closest_vehicles_before_booking', { driver_key: key, driver_id: id, order_status: st, msg });
  const o = orders.get(num(d.order_id));
  if (!o || o.user_id !== str(d.supplier_id) || (str(d.order_uid) && str(d.order_uid) !== o.uid)) return reply('', '', '', 'Unknown order');
  if (o.status !== '1') return reply('', '', o.status, 'Order is no longer searching');
  const tried = new Set((Array.isArray(d.tried_drivers) ? d.tried_drivers : []).map(String));
  if (o.reserved) { // a driver is already offered this order
    const rd = driverById(o.reserved);
    if (!tried.has(rd.key)) return reply(rd.key, String(rd.id), '1', 'Driver found');
    stopSim(o); freeDriver(o);
  }
  const v = vtype(d.vehicle_type) || vtype(o.vehicle_type_id);
  if (!v) return reply('', '', '1', 'Unknown vehicle type');
  o.vehicle_type_id = v.id;
  const at = validLL(num(d.latitude), num(d.longitude)) ? { lat: num(d.latitude), lng: num(d.longitude) } : o.pickup;
  const near = drivers.filter(x => !x.busy && x.vehicle_type_id === v.id && !tried.has(x.key))
    .map(x => [hav(dpos(x), at), x]).filter(e => e[0] <= DISPATCH_KM).sort((a, b) => a[0] - b[0]);
  if (!near.length) return reply('', '', '1', 'No driver available');
  const drv = near[0][1], host = 'http://' + (s.handshake.headers.host || '127.0.0.1:' + port);
  drv.busy = o.id; o.reserved = drv.id;
  reply(drv.key, String(drv.id), '1', 'Driver found');
  if (drv.silent) return; // never answers: the app offers the order to the next driver after its 30 s
  later(o, 300, () => { // the driver accepts, then drives to the pickup in 8 steps
    o.status = '2'; o.driver_id = drv.id; o.reserved = null; o.accepted_at = Date.now();
    emitUser(o, s, 'current_order_status', { order_id: String(o.id), driver_response: 'true' });
    const from = dpos(drv), to = o.pickup, logo = img(host, v.logo);
    for (let i = 1; i <= 8; i++) later(o, 250 * i, () => {
      const at = lerp(from, to, i / 8); drv.latitude = at.lat; drv.longitude = at.lng;
      const km = hav(dpos(drv), to);
      emitUser(o, s, 'track_driver_route', { order_id: String(o.id), latitude: drv.latitude.toFixed(6), longitude: drv.longitude.toFixed(6),
        estimated_time: String(secs(km)), distance: km.toFixed(2), vehicle_logo: logo });
      if (i === 8) { o.arrived = true; emitUser(o, s, 'get_arrived_status', { order_id: String(o.id), driver_id: String(drv.id) }); }
    });
  });
}
io.on('connection', s => {
  s.on('set_customer_id_before_booking', raw => {
    const d = asObj(raw);
    if (str(d.user_id)) { s.userId = str(d.user_id); userSockets.set(s.userId, s); }
  });
  s.on('closest_vehicle_selection', raw => dispatch(s, asObj(raw)));
  s.on('disconnect', () => { if (s.userId && userSockets.get(s.userId) === s) userSockets.delete(s.userId); });
});

const want = Number(process.argv[2] !== undefined ? process.argv[2] : (process.env.PORT || 0));
server.listen(Number.isInteger(want) && want >= 0 ? want : 0, '127.0.0.1', () => {
  port = server.address().port;
  process.stdout.write('listening ' + port + '\n');
});
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => process.exit(0));
