package com.bridatro.goalus.model;

/**
 * The constant names are lower-case, and valueOf matches them exactly by name. Renaming a constant
 * changes which string maps to it, and reordering changes ordinal().
 */
public enum AppLocation {
	tmp,	// My team pitch
	tmtrf,	// My team transfers
	hth,	// Head-to-head
	hthb,	// Head-to-head broadcast
	comp,	// Standard, seasonal, monthly, weekly competitions
	live,	// Popovers of live updates; such as goal scored etc
	mini,	// Site template 3 - Standard, seasonal, monthly, weekly competitions
	none,	// Site turned off
	sett,	// Settings
	invite,	// Client templates 16 - invite friends (push notification or on load of change screen)
	minirich, // Body transform - site template 3: The sms messages are space holders for images, logos banners etc
	minih2h, // Body transform - site template 3:   eg: email, sms message, h2h intercept/sponsor second line
	mgr,	// Manager apps 	
	comp_o,	// Competitions - o: organiser banner
	comp_r,	// Competitions - r: recommended
	comp_m,	// Competitions - m: mini banner
	comp_w,	// Competitions - w: wide bottom banner
	web,	// Web
	cc_m,	// Credit comps - my comps
	cc_w,	// Credit comps
	store	// Store
	
}
